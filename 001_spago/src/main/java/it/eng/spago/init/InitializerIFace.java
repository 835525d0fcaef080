package it.eng.spago.init;

import it.eng.spago.base.SourceBean;

/**
 * Servizio che riceve la sua CONFIG prima di essere eseguito.
 */
public interface InitializerIFace {

	/**
	 * Called once, right after reflective construction and before the request context is set.
	 */
	void init(SourceBean config);

	SourceBean getConfig();
}
