/*
 * Selects the folder to show next by copying the request attribute pathToOpen into the session
 * under the same name; the CMS is not contacted, so the value is stored exactly as received.
 */
package it.eng.spagocmsexample.modules;

import it.eng.spago.base.RequestContainer;
import it.eng.spago.base.SessionContainer;
import it.eng.spago.base.SourceBean;
import it.eng.spago.dispatching.module.AbstractHttpModule;

public class OpenFolderModule extends AbstractHttpModule {
    
	public void init(SourceBean config) {
		
	}

	public void service(SourceBean request, SourceBean response) {
		// Oggetti della richiesta http
		RequestContainer requestContainer = getRequestContainer();
		// Contenitore di sessione
		SessionContainer session = requestContainer.getSessionContainer();
        
        String path = (String)request.getAttribute("pathToOpen");
        session.setAttribute("pathToOpen", path);
	}

}
