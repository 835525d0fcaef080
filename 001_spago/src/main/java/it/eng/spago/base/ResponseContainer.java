package it.eng.spago.base;

import it.eng.spago.error.EMFErrorHandler;

/**
 * Contenitore della risposta corrente: la SERVICE_RESPONSE, gli errori e il servizio eseguito.
 */
public class ResponseContainer extends BaseContainer {

	private static final long serialVersionUID = 1L;

	/**
	 * Per-thread current response, like RequestContainer. A reused thread still sees the previous
	 * request's container until a new one is set.
	 */
	private static final ThreadLocal<ResponseContainer> _current = new ThreadLocal<ResponseContainer>();

	private SourceBean _serviceResponse;
	/**
	 * Created with the container and never replaced, so getErrorHandler never returns null.
	 */
	private EMFErrorHandler _errorHandler = new EMFErrorHandler();
	private String _businessType;
	private String _businessName;

	public static ResponseContainer getResponseContainer() {
		return _current.get();
	}

	public static void setResponseContainer(ResponseContainer responseContainer) {
		_current.set(responseContainer);
	}

	public SourceBean getServiceResponse() {
		return _serviceResponse;
	}

	public void setServiceResponse(SourceBean serviceResponse) {
		_serviceResponse = serviceResponse;
	}

	public EMFErrorHandler getErrorHandler() {
		return _errorHandler;
	}

	/**
	 * "PAGE" o "ACTION".
	 */
	public String getBusinessType() {
		return _businessType;
	}

	public void setBusinessType(String businessType) {
		_businessType = businessType;
	}

	public String getBusinessName() {
		return _businessName;
	}

	public void setBusinessName(String businessName) {
		_businessName = businessName;
	}
}
