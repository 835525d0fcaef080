/*
 * Prepares a new session: stores English and US as the application language and country in the
 * permanent container, and puts the repository root "/" into the session as pathToOpen, the
 * attribute other modules update after each operation.
 */
package it.eng.spagocmsexample.modules;

import it.eng.spago.base.RequestContainer;
import it.eng.spago.base.SessionContainer;
import it.eng.spago.base.SourceBean;
import it.eng.spago.dispatching.module.AbstractHttpModule;

public class InitModule extends AbstractHttpModule {
	public void init(SourceBean config) {
	}

	public void service(SourceBean request, SourceBean response) {

		RequestContainer requestContainer = getRequestContainer();
		SessionContainer session = requestContainer.getSessionContainer();
		SessionContainer permanentContainer = session.getPermanentContainer();
				
		// lingua e paese dell'applicazione
		permanentContainer.setAttribute("AF_LANGUAGE", "en");
		permanentContainer.setAttribute("AF_COUNTRY", "US");
		
		
		session = requestContainer.getSessionContainer();
		
		session.setAttribute("pathToOpen", "/");

	}

}
