<%@ page contentType="text/html; charset=UTF-8" import="com.ixridor.LtiSupport,com.ixridor.Util" %>
<%
	LtiSupport lti = new LtiSupport(request);
	boolean linked = false;
	try {
		linked = lti.linkCourse(request.getParameter("ixriDorCourseId"), request.getParameter("ixriDorSectionId"));
	} catch (Exception e) {
		e.printStackTrace();
	}
	if (!linked) {
		response.sendRedirect(lti.getBackWithErrorURL("The course could not be linked to IxriDor."));
		return;
	}
%>
<html>
<body>
<p>The course <%= Util.cleanString(lti.getCourseTitle()) %> is now linked to IxriDor.</p>
</body>
</html>
