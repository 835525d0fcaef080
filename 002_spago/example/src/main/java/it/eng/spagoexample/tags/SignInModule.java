package it.eng.spagoexample.tags;

import it.eng.spago.base.SessionContainer;
import it.eng.spago.base.SourceBean;
import it.eng.spago.dispatching.module.AbstractModule;

/**
 * Sta per l'accesso dell'applicazione: alla prima richiesta della sessione
 * mette nel contenitore permanente il profilo (ENG_USER_PROFILE) con le
 * pagine SUPER_PAGES della CONFIG.
 */
public class SignInModule extends AbstractModule {

	private static final long serialVersionUID = 1L;

	public void service(SourceBean request, SourceBean response) throws Exception {
		SessionContainer permanent = getRequestContainer().getSessionContainer().getPermanentContainer();
		// Only the first request of a session builds the profile, so SUPER_PAGES is read once per
		// session.
		if (permanent.getAttribute("ENG_USER_PROFILE") == null)
			permanent.setAttribute("ENG_USER_PROFILE", new ExampleProfile((String) getConfig().getAttribute("SUPER_PAGES")));
	}
}
