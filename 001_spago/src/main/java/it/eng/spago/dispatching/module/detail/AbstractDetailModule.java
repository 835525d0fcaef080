package it.eng.spago.dispatching.module.detail;

import it.eng.spago.base.SourceBean;
import it.eng.spago.dispatching.module.AbstractModule;
import it.eng.spago.tracing.TracerSingleton;

/**
 * Base dei moduli di dettaglio: service sceglie l'operazione dal MESSAGE della richiesta
 * (DETAIL_SELECT, DETAIL_INSERT, DETAIL_UPDATE, DETAIL_NEW); ogni altro MESSAGE non fa nulla.
 * getServiceResponse (da AbstractModule) e' la SERVICE_RESPONSE dell'intera richiesta.
 */
public abstract class AbstractDetailModule extends AbstractModule {

	private static final long serialVersionUID = 1L;

	/**
	 * MESSAGE is compared ignoring case. A null or unknown MESSAGE does nothing, leaving the
	 * module's response bean empty. The boolean results of select, insert and update are not used
	 * here.
	 */
	public void service(SourceBean request, SourceBean response) throws Exception {
		String message = (String) request.getAttribute("MESSAGE");
		TracerSingleton.log("Spago", 5, "AbstractDetailModule::service: MESSAGE " + message);
		if ("DETAIL_SELECT".equalsIgnoreCase(message)) {
			select(request, response);
		} else if ("DETAIL_INSERT".equalsIgnoreCase(message)) {
			insert(request, response);
		} else if ("DETAIL_UPDATE".equalsIgnoreCase(message)) {
			update(request, response);
		} else if ("DETAIL_NEW".equalsIgnoreCase(message)) {
			handleDetailNew(request, response);
		}
	}

	/**
	 * Receives the SERVICE_REQUEST and this module's own bean inside the SERVICE_RESPONSE.
	 */
	public abstract boolean select(SourceBean request, SourceBean response);

	public abstract boolean insert(SourceBean request, SourceBean response);

	public abstract boolean update(SourceBean request, SourceBean response);

	/**
	 * Runs for DETAIL_NEW, with the same request and response beans as the other operations.
	 */
	public abstract void handleDetailNew(SourceBean request, SourceBean response);
}
