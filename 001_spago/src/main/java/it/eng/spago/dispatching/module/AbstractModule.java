package it.eng.spago.dispatching.module;

import it.eng.spago.base.SourceBean;
import it.eng.spago.dispatching.service.DefaultRequestContext;
import it.eng.spago.dispatching.service.ServiceIFace;
import it.eng.spago.init.InitializerIFace;

/**
 * Base dei moduli di una PAGE: la CONFIG ricevuta in init e i contenitori della richiesta.
 * service(request, response) riceve la SERVICE_REQUEST e il bean di risposta del modulo.
 */
public abstract class AbstractModule extends DefaultRequestContext implements ServiceIFace, InitializerIFace {

	private static final long serialVersionUID = 1L;

	private SourceBean _config;

	/**
	 * ServiceDispatcher creates a new instance per request and calls this with the module's CONFIG
	 * before setRequestContext and service.
	 */
	public void init(SourceBean config) {
		_config = config;
	}

	public SourceBean getConfig() {
		return _config;
	}
}
