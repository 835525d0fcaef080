package it.eng.spago.util;

import it.eng.spago.base.BaseContainer;
import it.eng.spago.base.RequestContainer;
import it.eng.spago.base.ResponseContainer;
import it.eng.spago.base.SessionContainer;
import it.eng.spago.base.SourceBean;
import it.eng.spago.dispatching.service.RequestContextIFace;

/**
 * Risolve il valore di un parametro nello scope indicato: SERVICE_REQUEST (anche scope vuoto),
 * SERVICE_RESPONSE, SESSION, USER/PERMANENT (contenitore permanente), ADAPTER_REQUEST,
 * ADAPTER_RESPONSE, ABSOLUTE (il nome stesso). Nei bean un nome con i punti scende nell'albero.
 */
public class ContextScooping {

	public static Object getScopedParameter(RequestContainer requestContainer, ResponseContainer responseContainer,
			String name, String scope, SourceBean parameterDef) {
		// A null name gives null for every scope, ABSOLUTE included.
		if (name == null)
			return null;
		// Scope names compare ignoring case, and a missing or empty scope means the service
		// request.
		if (scope == null || scope.length() == 0 || scope.equalsIgnoreCase("SERVICE_REQUEST"))
			return requestContainer == null ? null : getFromBean(requestContainer.getServiceRequest(), name);
		if (scope.equalsIgnoreCase("SERVICE_RESPONSE"))
			return responseContainer == null ? null : getFromBean(responseContainer.getServiceResponse(), name);
		if (scope.equalsIgnoreCase("ABSOLUTE"))
			return name;
		if (scope.equalsIgnoreCase("ADAPTER_REQUEST"))
			return getFromContainer(requestContainer, name);
		if (scope.equalsIgnoreCase("ADAPTER_RESPONSE"))
			return getFromContainer(responseContainer, name);
		// Session and permanent scopes need a request container; without one they give null.
		SessionContainer session = requestContainer == null ? null : requestContainer.getSessionContainer();
		if (scope.equalsIgnoreCase("SESSION"))
			return getFromContainer(session, name);
		if (scope.equalsIgnoreCase("USER") || scope.equalsIgnoreCase("PERMANENT"))
			return session == null ? null : getFromContainer(session.getPermanentContainer(), name);
		// Any scope not listed above, LOCAL included, gives null rather than an error.
		return null;
	}

	public static Object getScopedParameter(RequestContainer requestContainer, ResponseContainer responseContainer,
			String name, String scope) {
		return getScopedParameter(requestContainer, responseContainer, name, scope, null);
	}

	/**
	 * Valore di un PARAMETER (TYPE, VALUE, SCOPE) nel contesto del servizio.
	 */
	public static Object getScopedParameter(RequestContextIFace requestContext, SourceBean parameter) {
		// With TYPE ABSOLUTE, VALUE is the result and SCOPE is ignored. Otherwise VALUE is the
		// name to look up, e.g. VALUE CUSTOMER with SCOPE SERVICE_REQUEST gives the request's
		// CUSTOMER.
		String value = (String) parameter.getAttribute("VALUE");
		if ("ABSOLUTE".equalsIgnoreCase((String) parameter.getAttribute("TYPE")))
			return value;
		return getScopedParameter(requestContext.getRequestContainer(), requestContext.getResponseContainer(), value,
				(String) parameter.getAttribute("SCOPE"), parameter);
	}

	/**
	 * A dotted name walks nested beans, e.g. ROWS.ROW.ITEM.
	 */
	private static Object getFromBean(SourceBean bean, String name) {
		return bean == null ? null : bean.getAttribute(name);
	}

	private static Object getFromContainer(BaseContainer container, String name) {
		return container == null ? null : container.getAttribute(name);
	}
}
