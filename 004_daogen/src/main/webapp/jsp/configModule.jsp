<%@ page contentType="text/html; charset=UTF-8" import="it.eng.spago.base.*, it.eng.spago.error.*" %>
<%-- Vista dei moduli di configurazione di daogen: gli errori e la SERVICE_RESPONSE della pagina --%>
<%!
	static String esc(Object value) {
		return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
%>
<%
	ResponseContainer responseContainer = ResponseContainerAccess.getResponseContainer(request);
%>
<html>
<head><title>daogen - <%= esc(responseContainer.getBusinessName()) %></title></head>
<body>
<h1><%= esc(responseContainer.getBusinessName()) %></h1>
<ul id="errors">
<% for (EMFAbstractError error : responseContainer.getErrorHandler().getErrors()) { %>
	<li class="<%= esc(error.getSeverity()) %>"><%= esc(error.getDescription()) %></li>
<% } %>
</ul>
<pre id="response"><%= esc(responseContainer.getServiceResponse().toXML()) %></pre>
</body>
</html>
