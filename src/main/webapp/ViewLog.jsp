<%@ page contentType="text/html; charset=UTF-8" import="com.ixridor.Util,java.io.File,java.nio.file.Files" %>
<%
	File log = new File(Util.getLogDirectory(), new File(request.getParameter("file")).getName());
%>
<html>
<body>
<h1><%= Util.cleanString(log.getName()) %></h1>
<pre><%= log.isFile() ? Util.cleanString(new String(Files.readAllBytes(log.toPath()), "UTF-8")) : "This log does not exist." %></pre>
</body>
</html>
