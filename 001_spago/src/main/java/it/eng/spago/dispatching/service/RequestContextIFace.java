package it.eng.spago.dispatching.service;

import it.eng.spago.base.RequestContainer;
import it.eng.spago.base.ResponseContainer;
import it.eng.spago.base.SourceBean;
import it.eng.spago.error.EMFErrorHandler;

/**
 * I contenitori della richiesta in corso visti da un servizio.
 */
public interface RequestContextIFace {

	RequestContainer getRequestContainer();

	ResponseContainer getResponseContainer();

	SourceBean getServiceRequest();

	SourceBean getServiceResponse();

	EMFErrorHandler getErrorHandler();

	/**
	 * ServiceDispatcher calls this on every action and module before service runs.
	 */
	void setRequestContext(RequestContextIFace requestContext);
}
