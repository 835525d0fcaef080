package it.eng.spago.dispatching.service;

import it.eng.spago.base.SourceBean;

/**
 * Servizio del framework (modulo o action).
 */
public interface ServiceIFace {

	/**
	 * An exception thrown here becomes an EMFErrorHandler error through ServiceDispatcher.run.
	 */
	void service(SourceBean request, SourceBean response) throws Exception;
}
