package it.eng.spago.lookup;

import it.eng.spago.base.SourceBean;
import it.eng.spago.base.SourceBeanException;
import it.eng.spago.configuration.ConfigSingleton;
import it.eng.spago.tracing.TracerSingleton;

/**
 * Configurazione delle liste aperte come lookup (SHOWLOOKUP=TRUE).
 */
public class LookupConfigurator {

	/**
	 * Ritorna la caption "scegli" delle righe di una lookup: un CAPTION con
	 * CLASS SCEGLI e, per ogni FIELD di LOOKUPS.LOOKUP[NAME=lookupName].CONFIG,
	 * un PARAMETER che riporta nella richiesta il valore della riga
	 * (TYPE RELATIVE, SCOPE LOCAL) insieme a LOOKUPNAME.
	 */
	public static SourceBean returnCaption(String lookupName) {
		// Stays null only if the CAPTION bean itself cannot be built. A later failure returns a
		// partial caption.
		SourceBean caption = null;
		try {
			caption = new SourceBean("CAPTION");
			caption.setAttribute("CLASS", "SCEGLI");
			caption.setAttribute("LABEL", "Scegli");
			SourceBean lookup = (SourceBean) ConfigSingleton.getInstance().getFilteredSourceBeanAttribute("LOOKUPS.LOOKUP", "NAME", lookupName);
			// An unknown lookup still gets CLASS, LABEL and LOOKUPNAME, just without field
			// parameters.
			if (lookup != null) {
				for (SourceBean field : lookup.getAttributeAsList("CONFIG.FIELD")) {
					String fieldName = (String) field.getAttribute("NAME");
					// One parameter per configured field, in configuration order.
					caption.setAttribute(parameter(fieldName, "RELATIVE", "LOCAL", fieldName));
				}
			}
			// Added after the field parameters, whether or not the lookup was found.
			caption.setAttribute(parameter("LOOKUPNAME", "ABSOLUTE", "", lookupName));
		} catch (SourceBeanException ex) {
			TracerSingleton.log("Spago", 4, "LookupConfigurator::returnCaption: caption non costruita", ex);
		}
		return caption;
	}

	private static SourceBean parameter(String name, String type, String scope, String value) throws SourceBeanException {
		SourceBean parameter = new SourceBean("PARAMETER");
		parameter.setAttribute("NAME", name);
		parameter.setAttribute("TYPE", type);
		parameter.setAttribute("SCOPE", scope);
		parameter.setAttribute("VALUE", value);
		return parameter;
	}
}
