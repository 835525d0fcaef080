package it.eng.spago.dispatching.module;

import it.eng.spago.dispatching.httpchannel.AdapterHTTP;

import javax.servlet.http.HttpServletResponse;

/**
 * Modulo che puo' scrivere da se' la risposta HTTP: dopo freezeHttpResponse AdapterHTTP non
 * pubblica nulla.
 */
public abstract class AbstractHttpModule extends AbstractModule {

	private static final long serialVersionUID = 1L;

	public HttpServletResponse getHttpResponse() {
		return (HttpServletResponse) getResponseContainer().getAttribute(AdapterHTTP.HTTP_RESPONSE);
	}

	/**
	 * Once set, AdapterHTTP returns right after dispatch with no publisher. The module must
	 * produce the entire response itself.
	 */
	public void freezeHttpResponse() {
		getResponseContainer().setAttribute(AdapterHTTP.HTTP_RESPONSE_FREEZED, Boolean.TRUE);
	}
}
