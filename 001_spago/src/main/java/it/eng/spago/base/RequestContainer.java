package it.eng.spago.base;

/**
 * Contenitore della richiesta corrente: la SERVICE_REQUEST e il contenitore di sessione.
 */
public class RequestContainer extends BaseContainer {

	private static final long serialVersionUID = 1L;

	/**
	 * One current container per thread. A pooled thread keeps the last value until
	 * setRequestContainer is called again, so each request must set its own.
	 */
	private static final ThreadLocal<RequestContainer> _current = new ThreadLocal<RequestContainer>();

	private SourceBean _serviceRequest;
	private SessionContainer _sessionContainer;

	public static RequestContainer getRequestContainer() {
		return _current.get();
	}

	public static void setRequestContainer(RequestContainer requestContainer) {
		_current.set(requestContainer);
	}

	public SourceBean getServiceRequest() {
		return _serviceRequest;
	}

	public void setServiceRequest(SourceBean serviceRequest) {
		_serviceRequest = serviceRequest;
	}

	public SessionContainer getSessionContainer() {
		return _sessionContainer;
	}

	public void setSessionContainer(SessionContainer sessionContainer) {
		_sessionContainer = sessionContainer;
	}
}
