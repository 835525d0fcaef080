<%@ include file="/WEB-INF/jsp/util.jspf" %>
<% List nodes = (List) ResponseContainerAccess.getResponseContainer(request).getServiceResponse().getAttribute("SearchModule.queryResult"); %>
<html>
<head><title>CMS example: search</title></head>
<body>
<h2>Search result: <%= nodes.size() %> nodes</h2>
<ul>
<% for (Iterator it = nodes.iterator(); it.hasNext();) { CmsNode node = (CmsNode) it.next(); %>
<li><%= h(node.getType() + ": ") %><a href="<%= adapter %>?PAGE=ShowDetailsPage&amp;path=<%= u(node.getPath()) %>"><%= h(node.getPath()) %></a></li>
<% } %>
</ul>
<a href="<%= adapter %>?PAGE=InitPage">Home</a>
</body>
</html>
