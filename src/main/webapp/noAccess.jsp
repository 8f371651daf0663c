<%@ page contentType="text/html; charset=UTF-8" import="com.ixridor.Util" %>
<%
	String url = request.getParameter("url");
%>
<html>
<body>
<p>You do not have access to IxriDor in this course.</p>
<p><a href="<%= Util.cleanString(url == null ? "" : url) %>">Back</a></p>
</body>
</html>
