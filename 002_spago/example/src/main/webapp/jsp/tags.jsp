<%@ page contentType="text/html; charset=UTF-8" trimDirectiveWhitespaces="true" %>
<%@ taglib uri="spago-tags" prefix="spago" %>
<spago:suspendResume id="TAGS_SUSPENDED"/>
<html>
<head><title><spago:message code="TITOLO"/></title></head>
<body>
<div id="menu"><spago:menu application="EXAMPLE"/></div>
<div id="messages"><spago:standardMessage/></div>
<form name="f1" id="f1" method="post" action="AdapterHTTP">
<div id="actionUrl"><spago:actionUrl/></div>
<div id="saveRequest"><spago:saveRequest/></div>
<div id="tabs"><spago:tabContainer/></div>
<div id="list"><spago:list/></div>
<spago:slider id="slider" styleClass="slider"/>
<div id="combo"><spago:combo moduleName="TagsPeople" name="CODICE" value="CODICE" label="NOME" blankValue="true"/></div>
</form>
<p id="zona"><spago:reloadField id="ZONA"/></p>
<p id="nota"><spago:stringWriter string='<%= request.getParameter("NOTA") %>' nullValue="-"/></p>
<p id="resources"><spago:resourcePath/></p>
</body>
</html>
