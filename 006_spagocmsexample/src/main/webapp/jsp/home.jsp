<%@ include file="/WEB-INF/jsp/util.jspf" %>
<%@ taglib uri="/WEB-INF/cms.tld" prefix="cms" %>
<%
	String pathToOpen = (String) RequestContainerAccess.getRequestContainer(request).getSessionContainer().getAttribute("pathToOpen");
	if (pathToOpen == null)
		pathToOpen = "/";
	SourceBean serviceResponse = ResponseContainerAccess.getResponseContainer(request).getServiceResponse();
	CmsNode node = (CmsNode) serviceResponse.getAttribute("ShowDetailsModule.descriptorObject");
%>
<html>
<head>
<title>CMS example</title>
<script src="<%= request.getContextPath() %>/dtree.js"></script>
<script>
	// un folder si apre nell'albero, di un file si mostrano i dettagli
	function selectElement(path, type) {
		location.href = '<%= adapter %>?PAGE=' + (type == 'container' ? 'OpenFolderPage&pathToOpen=' : 'ShowDetailsPage&path=') + encodeURIComponent(path);
	}
</script>
</head>
<body>
<h2>Content Management System</h2>
<table cellpadding="8"><tr><td valign="top">
<cms:tree pathToOpen="<%= pathToOpen %>"/>
</td><td valign="top">
<% if (node != null) { %><%@ include file="/WEB-INF/jsp/details.jspf" %><% } %>
<h3>Folder <%= h(pathToOpen) %> (<a href="<%= adapter %>?PAGE=ShowDetailsPage&amp;path=<%= u(pathToOpen) %>">details</a>)</h3>
<form action="<%= adapter %>" method="post"><input type="hidden" name="PAGE" value="AddFolderPage"/>
	New folder in <input name="pathAncestor" value="<%= h(pathToOpen) %>"/> named <input name="nameFolder"/>
	with properties <input name="properties" title="name=value;name=value"/> <input type="submit" value="Add folder"/></form>
<form action="<%= adapter %>" method="post" enctype="multipart/form-data"><input type="hidden" name="PAGE" value="UploadPage"/>
	Upload into <input name="pathFather" value="<%= h(pathToOpen) %>"/> the file <input type="file" name="uploadFile"/>
	with properties <input name="properties" title="name=value;name=value"/> <input type="submit" value="Upload"/></form>
<form action="<%= adapter %>" method="post"><input type="hidden" name="PAGE" value="ErasePage"/>
	Erase <input name="pathToErase" value="<%= h(node != null ? node.getPath() : pathToOpen) %>"/> <input type="submit" value="Erase"/></form>
<form action="<%= adapter %>"><input type="hidden" name="PAGE" value="OpenFolderPage"/>
	Open <input name="pathToOpen" value="<%= h(pathToOpen) %>"/> <input type="submit" value="Open"/></form>
<form action="<%= adapter %>"><input type="hidden" name="PAGE" value="SearchPage"/>
	Search property <input name="nameProp"/> = <input name="valueProp"/> or XPath query <input name="xPathQuery" size="30"/>
	<input type="submit" value="Search"/></form>
</td></tr></table>
</body>
</html>
