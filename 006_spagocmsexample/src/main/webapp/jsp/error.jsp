<%@ include file="/WEB-INF/jsp/util.jspf" %>
<html>
<head><title>CMS example: error</title></head>
<body>
<h2>Error</h2>
<ul>
<% for (Iterator it = ResponseContainerAccess.getResponseContainer(request).getErrorHandler().getErrors().iterator(); it.hasNext();) { EMFAbstractError error = (EMFAbstractError) it.next(); %>
<li><%= h(error.getSeverity()) %>: <%= h(error.getDescription()) %></li>
<% } %>
</ul>
<a href="<%= adapter %>?PAGE=InitPage">Home</a>
</body>
</html>
