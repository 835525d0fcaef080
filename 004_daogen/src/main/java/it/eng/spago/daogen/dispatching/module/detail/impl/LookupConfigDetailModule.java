/*
 * Turns a lookup configuration into edits of another module's field definitions. select only
 * checks that the module configuration holds a SELECT_QUERY, and handleDetailNew does nothing.
 * insert and update run the same steps. They read positional parameters from QUERIES.INSERT_QUERY,
 * find the named module in the global configuration and set one attribute on every field whose
 * name matches. They then flag the service response to return to the list.
 */
package it.eng.spago.daogen.dispatching.module.detail.impl;

import it.eng.spago.base.SourceBean;
import it.eng.spago.base.SourceBeanException;
import it.eng.spago.configuration.ConfigSingleton;
import it.eng.spago.error.EMFUserError;
import it.eng.spago.tracing.TracerSingleton;
import it.eng.spago.util.ContextScooping;

import java.util.List;

public class LookupConfigDetailModule extends DefaultConfigDetailModule {

	private static final long serialVersionUID = -1719019459229277538L;

	/**
	 * Runs no query. It only checks that QUERIES.SELECT_QUERY is configured: it logs and returns
	 * false when that entry is absent, and returns true otherwise.
	 */
	public boolean select(SourceBean request, SourceBean response) {
		SourceBean statement = (SourceBean) getConfig().getAttribute("QUERIES.SELECT_QUERY");
		if (statement == null) {
			TracerSingleton.log("Spago", 5, "DefaultDetailModule::select: select_query non impostata nel modulo");
			return false;
         }
		
         return true;
	}
	
	/**
     * Do nothing
     */
    public void handleDetailNew(SourceBean request, SourceBean response) {
        return;
    }
    
	/**
	 * Returns true when at least one FIELD matched the configured field name. Any exception is
	 * logged and becomes a user error instead of propagating, and ret keeps whatever value it had
	 * reached by then.
	 */
	public boolean insert(SourceBean request, SourceBean response) {
		boolean ret = false;
		try {
			//Recupero il prefisso usato per le action links
			String lookupActionAlias = "";
			// Parameter order matters: index 0 is the target module name, 1 the field name, 2 both
			// the attribute name (its NAME) and the value to write, and an optional index 3 the
			// action alias prefix.
			List<SourceBean> parametri = getConfig().getAttributeAsList("QUERIES.INSERT_QUERY.PARAMETER");
			if (parametri.size() > 3) {
				SourceBean parametro = parametri.get(3);
				// With alias "lkp" and value "openOrders", the written value becomes
				// "lkp.openOrders"; with only three parameters the value is written unchanged.
				lookupActionAlias = (String)ContextScooping.getScopedParameter(this, parametro);
				lookupActionAlias += ".";
			}
			SourceBean parametro = parametri.get(0);
			String moduleName = (String)ContextScooping.getScopedParameter(this, parametro);
			// Finds the target module by NAME among the MODULES.MODULE entries of the global
			// configuration.
			SourceBean module = (SourceBean) ConfigSingleton.getInstance().getFilteredSourceBeanAttribute("MODULES.MODULE", "NAME", moduleName);
			
			parametro = parametri.get(1);
			String fieldName = (String)ContextScooping.getScopedParameter(this, parametro);
			
			parametro = parametri.get(2);
			String attributeName = (String) parametro.getAttribute("NAME");
			String attributeValue = (String) ContextScooping.getScopedParameter(this, parametro);
			
			List<SourceBean> fieldsets = module.getAttributeAsList("CONFIG.FIELDS.FIELDSET");
			for (SourceBean fieldset : fieldsets) {
				List<SourceBean> fields = fieldset.getAttributeAsList("FIELD");
				for (SourceBean field : fields) {
					String name = (String) field.getAttribute("NAME");
					// Matching ignores case and does not stop at the first hit, so every field
					// with that name in every fieldset is updated.
					if (name.equalsIgnoreCase(fieldName)) {
						ret = true;
						field.updAttribute(attributeName, lookupActionAlias + attributeValue);
					}
				}
			}
            //					Setto il risultato in modo tale da tornare alla lista
            try {

                SourceBean retBean;
                // The RETURN_TO_LIST flag goes on the service response; a failure while building
                // it is only logged and leaves ret as it is.
                retBean = new SourceBean("RETURN_TO_LIST");
                retBean.setAttribute("RETURN_TO_LIST", "true");
                getServiceResponse().setAttribute(retBean);
                
            } catch (SourceBeanException ex) {
                TracerSingleton.log("Spago", 4,
                        "DefaultConfigDetailModule::insert:", ex);
            }

		} catch (Exception ex) {
			TracerSingleton.log("Spago", 4,
					"DefaultDetailModule::insert:", ex);
			getErrorHandler().addError(new EMFUserError("ERROR",
					"Errore durante inserimento"));
		}
		return ret;
	}
	
	/**
	 * Reads the same INSERT_QUERY parameters as insert and applies the same field update,
	 * returning true when a field matched.
	 */
	public boolean update(SourceBean request, SourceBean response) {
        //Aggiorno i campi della pagina chiamante
		boolean ret = false;
		try {
			//Recupero il prefisso usato per le action links
			String lookupActionAlias = "";
			List<SourceBean> parametri = getConfig().getAttributeAsList("QUERIES.INSERT_QUERY.PARAMETER");
			if (parametri.size() > 3) {
				SourceBean parametro = parametri.get(3);
				lookupActionAlias = (String)ContextScooping.getScopedParameter(this, parametro);
				lookupActionAlias += ".";
			}
			SourceBean parametro = parametri.get(0);
			String moduleName = (String)ContextScooping.getScopedParameter(this, parametro);
			SourceBean module = (SourceBean) ConfigSingleton.getInstance().getFilteredSourceBeanAttribute("MODULES.MODULE", "NAME", moduleName);
			
			parametro = parametri.get(1);
			String fieldName = (String)ContextScooping.getScopedParameter(this, parametro);
			
			parametro = parametri.get(2);
			String attributeName = (String) parametro.getAttribute("NAME");
			String attributeValue = (String) ContextScooping.getScopedParameter(this, parametro);
			
			List<SourceBean> fieldsets = module.getAttributeAsList("CONFIG.FIELDS.FIELDSET");
			for (SourceBean fieldset : fieldsets) {
				List<SourceBean> fields = fieldset.getAttributeAsList("FIELD");
				for (SourceBean field : fields) {
					String name = (String) field.getAttribute("NAME");
					if (name.equalsIgnoreCase(fieldName)) {
						ret = true;
						field.updAttribute(attributeName, lookupActionAlias + attributeValue);
					}
				}
			}
            //					Setto il risultato in modo tale da tornare alla lista
            try {

                SourceBean retBean;
                retBean = new SourceBean("RETURN_TO_LIST");
                retBean.setAttribute("RETURN_TO_LIST", "true");
                getServiceResponse().setAttribute(retBean);
                
            } catch (SourceBeanException ex) {
                TracerSingleton.log("Spago", 4,
                        "DefaultConfigDetailModule::insert:", ex);
            }

		} catch (Exception ex) {
			TracerSingleton.log("Spago", 4,
					"DefaultDetailModule::insert:", ex);
			getErrorHandler().addError(new EMFUserError("ERROR",
					"Errore durante inserimento"));
		}
		return ret;
	}

}
