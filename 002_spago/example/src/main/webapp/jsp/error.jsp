<%@ page contentType="text/html; charset=UTF-8" import="it.eng.spago.base.*, it.eng.spago.error.*" %>
<html>
<head><title>Example web app: error</title></head>
<body>
<h1>Errors</h1>
<ul>
<% for (EMFAbstractError error : ResponseContainerAccess.getResponseContainer(request).getErrorHandler().getErrors()) { %>
	<li><%= error.getSeverity() %>: <%= String.valueOf(error.getDescription()).replace("&", "&amp;").replace("<", "&lt;") %></li>
<% } %>
</ul>
</body>
</html>
