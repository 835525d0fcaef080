package it.eng.spago.base;

import javax.servlet.http.HttpServletRequest;

/**
 * Rende il RequestContainer raggiungibile dalle JSP e dalle servlet a cui il dispatcher inoltra.
 */
public class RequestContainerAccess {

	/**
	 * As a request attribute, the container follows forwards and includes and is gone when the
	 * request ends.
	 */
	private static final String REQUEST_CONTAINER = "REQUEST_CONTAINER";

	public static RequestContainer getRequestContainer(HttpServletRequest request) {
		return (RequestContainer) request.getAttribute(REQUEST_CONTAINER);
	}

	public static void setRequestContainer(HttpServletRequest request, RequestContainer requestContainer) {
		request.setAttribute(REQUEST_CONTAINER, requestContainer);
	}
}
