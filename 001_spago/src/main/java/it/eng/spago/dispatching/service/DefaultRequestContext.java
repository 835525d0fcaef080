package it.eng.spago.dispatching.service;

import it.eng.spago.base.RequestContainer;
import it.eng.spago.base.ResponseContainer;
import it.eng.spago.base.SourceBean;
import it.eng.spago.error.EMFErrorHandler;

import java.io.Serializable;

/**
 * Contesto di richiesta di base: legge sempre attraverso i contenitori, senza copie.
 */
public class DefaultRequestContext implements RequestContextIFace, Serializable {

	private static final long serialVersionUID = 1L;

	protected RequestContainer _requestContainer;
	protected ResponseContainer _responseContainer;

	/**
	 * Used by subclasses built by reflection. setRequestContext must supply the containers before
	 * any getter is used.
	 */
	public DefaultRequestContext() {
	}

	public DefaultRequestContext(RequestContainer requestContainer, ResponseContainer responseContainer) {
		_requestContainer = requestContainer;
		_responseContainer = responseContainer;
	}

	public RequestContainer getRequestContainer() {
		return _requestContainer;
	}

	public ResponseContainer getResponseContainer() {
		return _responseContainer;
	}

	/**
	 * Read from the container on every call, so a service request replaced on the container is
	 * seen at once.
	 */
	public SourceBean getServiceRequest() {
		return _requestContainer.getServiceRequest();
	}

	public SourceBean getServiceResponse() {
		return _responseContainer.getServiceResponse();
	}

	public EMFErrorHandler getErrorHandler() {
		return _responseContainer.getErrorHandler();
	}

	/**
	 * Shares the given context's containers rather than copying them.
	 */
	public void setRequestContext(RequestContextIFace requestContext) {
		_requestContainer = requestContext.getRequestContainer();
		_responseContainer = requestContext.getResponseContainer();
	}
}
