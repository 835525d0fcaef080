/*
 * Static helpers that let a delegate service reach its configuration, request and response beans
 * and containers through a single ServiceIFace, by casting it to InitializerIFace or
 * RequestContextIFace. Every accessor goes through one of these two casts, so a service that lacks
 * the matching interface fails with ClassCastException.
 */
package it.eng.spago.dispatching.service.util;

import it.eng.spago.base.RequestContainer;
import it.eng.spago.base.ResponseContainer;
import it.eng.spago.base.SourceBean;
import it.eng.spago.dispatching.service.RequestContextIFace;
import it.eng.spago.dispatching.service.ServiceIFace;
import it.eng.spago.init.InitializerIFace;

import java.io.Serializable;

/**
 * Base dei service delegati
 */
public abstract class AbstractDelegateService implements Serializable {
	
	private static final long serialVersionUID = 1L;

	/**
	 * Static, so a subclass's own service method hides this empty one rather than overriding it.
	 * Which one runs depends on the class named at the call.
	 */
	public static void service(ServiceIFace service, SourceBean request, SourceBean response) throws Exception  {}
	
	protected static InitializerIFace getServiceInitializer(ServiceIFace service) {
		return (InitializerIFace) service;
	}
	
	protected static SourceBean getConfig(ServiceIFace service) {
		return getServiceInitializer(service).getConfig();
	}
	
	protected static RequestContextIFace getServiceRequestContext(ServiceIFace service) {
		return (RequestContextIFace) service;
	}
	
	protected static SourceBean getServiceResponse(ServiceIFace service) {
		return getServiceRequestContext(service).getServiceResponse();
	}
	
	protected static SourceBean getServiceRequest(ServiceIFace service) {
		return getServiceRequestContext(service).getServiceRequest();
	}
	
	protected static RequestContainer getRequestContainer(ServiceIFace service) {
		return getServiceRequestContext(service).getRequestContainer();
	}
	
	protected static ResponseContainer getResponseContainer(ServiceIFace service) {
		return getServiceRequestContext(service).getResponseContainer();
	}
	
}
