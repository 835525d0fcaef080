/*
 * Runs an XPath search in the CMS and puts the list of matching nodes in the response as
 * queryResult. A non-blank xPathQuery from the request is used as is. Otherwise a query is built
 * that matches any node whose appUsr-prefixed property nameProp equals valueProp, with the value
 * quoted by quoteLiteral. Any exception yields error 11.
 */
package it.eng.spagocmsexample.modules;

import it.eng.spago.base.RequestContainer;
import it.eng.spago.base.SessionContainer;
import it.eng.spago.base.SourceBean;
import it.eng.spago.cms.CmsManager;
import it.eng.spago.cms.operations.SearchOperation;
import it.eng.spago.dispatching.module.AbstractHttpModule;
import it.eng.spago.error.EMFErrorHandler;
import it.eng.spago.error.EMFUserError;

import java.util.List;

public class SearchModule extends AbstractHttpModule {

	public void init(SourceBean config) {
		
	}

	public void service(SourceBean request, SourceBean response) {
		
		EMFErrorHandler errorHandler = getErrorHandler();
		RequestContainer requestContainer = getRequestContainer();
		
		SessionContainer session = requestContainer.getSessionContainer();

		String nameProp = (String)  request.getAttribute("nameProp");
		String valueProp = (String) request.getAttribute("valueProp");
		
		try {
		
			String xPathQuery = (String) request.getAttribute("xPathQuery");	
			
			// genera l'operazione da passare al cms
			SearchOperation searchOp = new SearchOperation();
			searchOp.setLanguage("xpath");
			

			// Whitespace-only input counts as empty, so a query of "  " falls back to the property
			// search.
			if (xPathQuery == null || xPathQuery.trim().equals("")){
				searchOp.setQuery("//*[@appUsr:" + nameProp + "=" + quoteLiteral(valueProp) +"]");
			}else {
				searchOp.setQuery(xPathQuery);
			}
				
			
			// crea il manager del CMS
			CmsManager manager = new CmsManager();
          
			// esegue l'operazione
			List nodes = manager.execSearchOperation(searchOp);
			
			// setta i risultati nella response
			response.setAttribute("queryResult", nodes);
			
		} catch (Exception e) {
			EMFUserError error = new EMFUserError("ERROR",11);
			errorHandler.addError(error);
			return;
		} 
			
	}

	/**
	 * Wraps the value in single quotes and doubles each quote inside it, so it's becomes 'it''s'
	 * and the query string stays well formed; a null value becomes the literal 'null'.
	 */
	private static String quoteLiteral(String value) {
		if (value == null) {
			return "'null'";
		}
		StringBuffer sb = new StringBuffer("'");
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '\'') {
				sb.append("''");
			} else {
				sb.append(c);
			}
		}
		sb.append('\'');
		return sb.toString();
	}

}
