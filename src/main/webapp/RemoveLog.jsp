<%@ page contentType="text/html; charset=UTF-8" import="com.ixridor.Util" %>
<%
	String filename = request.getParameter("filename");
	boolean removed = Util.removeFile(filename);
%>
<html>
<body>
<p><%= Util.cleanString(filename) %> <%= removed ? "was removed." : "could not be removed." %></p>
</body>
</html>
