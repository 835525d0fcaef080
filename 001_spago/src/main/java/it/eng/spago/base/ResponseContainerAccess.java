package it.eng.spago.base;

import javax.servlet.http.HttpServletRequest;

/**
 * Rende il ResponseContainer raggiungibile dalle JSP e dalle servlet a cui il dispatcher inoltra.
 */
public class ResponseContainerAccess {

	/**
	 * Read back under this same name by getResponseContainer; the value lasts only as long as the
	 * request.
	 */
	private static final String RESPONSE_CONTAINER = "RESPONSE_CONTAINER";

	public static ResponseContainer getResponseContainer(HttpServletRequest request) {
		return (ResponseContainer) request.getAttribute(RESPONSE_CONTAINER);
	}

	public static void setResponseContainer(HttpServletRequest request, ResponseContainer responseContainer) {
		request.setAttribute(RESPONSE_CONTAINER, responseContainer);
	}
}
