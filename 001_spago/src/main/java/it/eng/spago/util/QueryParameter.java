package it.eng.spago.util;

import it.eng.spago.base.RequestContainer;
import it.eng.spago.base.ResponseContainer;
import it.eng.spago.base.SourceBean;

/**
 * Costruisce una query string dai PARAMETER di una definizione.
 */
public class QueryParameter {

	/**
	 * Ritorna "NOME=valore&..." per ogni PARAMETER con NAME di queryParameterDef:
	 * TYPE ABSOLUTE prende VALUE, SCOPE LOCAL il valore VALUE dalle ROW di rows,
	 * gli altri VALUE cercato nello SCOPE. Un parametro senza valore rende vuota
	 * l'intera stringa (il servizio non e' raggiungibile).
	 */
	public static String getParametersAsQueryString(RequestContainer requestContainer, ResponseContainer responseContainer,
			SourceBean rows, SourceBean queryParameterDef) {
		StringBuffer query = new StringBuffer();
		for (SourceBean parameter : queryParameterDef.getAttributeAsList("PARAMETER")) {
			String name = (String) parameter.getAttribute("NAME");
			// A parameter without NAME is skipped and adds nothing.
			if (name == null)
				continue;
			String type = (String) parameter.getAttribute("TYPE");
			String scope = (String) parameter.getAttribute("SCOPE");
			String valueName = (String) parameter.getAttribute("VALUE");
			Object value = null;
			if ("ABSOLUTE".equalsIgnoreCase(type)) {
				value = valueName;
			} else if ("LOCAL".equalsIgnoreCase(scope)) {
				// rows must not be null here. The value comes from the first ROW that holds a
				// non-null VALUE attribute.
				for (SourceBean row : rows.getAttributeAsList("ROW")) {
					if (value == null)
						value = row.getAttribute(valueName);
				}
			} else {
				value = ContextScooping.getScopedParameter(requestContainer, responseContainer, valueName, scope, parameter);
			}
			// One missing or blank value discards the pairs already built and makes the result "".
			if ((value == null) || (value.toString().trim().length() == 0))
				return "";
			// Values are trimmed and every pair ends with '&', e.g. "ID=7&CODE=A1&".
			query.append(name + "=" + value.toString().trim() + "&");
		}
		return query.toString();
	}
}
