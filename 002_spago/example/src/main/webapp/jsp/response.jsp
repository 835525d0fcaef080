<%@ page contentType="text/html; charset=UTF-8" import="it.eng.spago.base.*" %>
<%!
	static String esc(Object value) {
		return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
%>
<%
	SourceBean serviceRequest = RequestContainerAccess.getRequestContainer(request).getServiceRequest();
	ResponseContainer responseContainer = ResponseContainerAccess.getResponseContainer(request);
	SourceBean serviceResponse = responseContainer.getServiceResponse();
%>
<html>
<head><title>Example web app</title></head>
<body>
<h1><%= responseContainer.getBusinessType() %> <%= esc(responseContainer.getBusinessName()) %></h1>
<table border="1">
	<tr><th>ID</th><th>NAME</th></tr>
<% for (SourceBean row : serviceResponse.getAttributeAsList("ROWS.ROW")) { %>
	<tr><td><%= esc(row.getAttribute("ID")) %></td><td><%= esc(row.getAttribute("NAME")) %></td></tr>
<% } %>
</table>
<% if (serviceResponse.getAttribute("ROW_COUNT") != null) { %>
<p id="export">Exported <%= serviceResponse.getAttribute("ROW_COUNT") %> rows to <span id="file"><%= esc(serviceResponse.getAttribute("EXPORT_FILE")) %></span></p>
<% } %>
<% if (serviceRequest.getAttribute("f_FILEDATA") != null) { %>
<p id="upload">Uploaded <%= esc(serviceRequest.getAttribute("f_FILENAME")) %>: <%= ((byte[]) serviceRequest.getAttribute("f_FILEDATA")).length %> bytes</p>
<% } %>
</body>
</html>
