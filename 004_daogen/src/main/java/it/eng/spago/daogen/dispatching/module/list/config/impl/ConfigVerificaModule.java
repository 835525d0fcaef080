/*
 * Runs the list module, then reports whether the requested page is among the listed services. The
 * result goes into IS_SERVICE_PRESENT as TRUE or FALSE.
 */
package it.eng.spago.daogen.dispatching.module.list.config.impl;

import it.eng.spago.base.SourceBean;

public class ConfigVerificaModule extends ConfigListModule {

	public void service(SourceBean request,SourceBean response) throws Exception{
		boolean servizioPresente = false;
		String pageName = (String)request.getAttribute("PAGE_NAME");
		
		// PAGE_NAME takes precedence, and NAME is used only when PAGE_NAME is absent.
		if (pageName == null) pageName=(String)request.getAttribute("NAME");
		//chiamo il module di lista
		super.service(request, response);
		
		//Recupero la lista delle pagine
		SourceBean rows = (SourceBean)response.getAttribute("PAGED_LIST.ROWS");

		for (SourceBean row : rows.getAttributeAsList("SERVICE") ) {
			String name = (String)row.getAttribute("NAME");
			
			// The comparison ignores case, and any match sets the flag.
			if (name.equalsIgnoreCase(pageName)){
				servizioPresente=true;
			}
		}
		//Utilizzo il response container perché in scrittura
		if(!servizioPresente){
			// The flag goes on the response container's service response, not on the response
			// argument.
			this.getResponseContainer().getServiceResponse().setAttribute("IS_SERVICE_PRESENT","FALSE");
		}else{
			this.getResponseContainer().getServiceResponse().setAttribute("IS_SERVICE_PRESENT","TRUE");
		}		
	}
}
