package it.eng.spago.presentation;

import it.eng.spago.base.RequestContainer;
import it.eng.spago.base.ResponseContainer;

/**
 * Publisher di tipo JAVA: sceglie, a servizio eseguito, il nome del publisher da usare.
 */
public interface PublisherDispatcherIFace {

	/**
	 * The returned name may itself belong to a JAVA publisher, which AdapterHTTP resolves again.
	 */
	String getPublisherName(RequestContainer requestContainer, ResponseContainer responseContainer);
}
