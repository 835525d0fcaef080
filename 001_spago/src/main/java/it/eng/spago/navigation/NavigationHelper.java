package it.eng.spago.navigation;

import it.eng.spago.base.RequestContainer;
import it.eng.spago.base.SourceBean;
import it.eng.spago.base.SourceBeanException;
import it.eng.spago.configuration.ConfigSingleton;

import java.util.List;

/**
 * Provvede a fornire alcune utilità a servizio dei moduli di navigazione
 * 
 */
public class NavigationHelper {

	/**
	 * 
	 * <ul>
	 * <li>Controlla la presenza di <b>RETURN_TO_LIST</b> dentro la response</li>
	 * <li>se trovato allora ricostruisce la request corrente con al suo interno la segnalazione {@code NAVIGATOR_BACK_TO_MARK} e effettua
	 * la delete dentro la response</li>
	 * </ul>
	 * 
	 * <p>
	 * <font color="red">Attenzione</font>
	 * </p>
	 * <p>
	 * se è presente all'interno del serviceRequest la segnalazione {@code DISABLE_RETURN_TO_LIST} o se quella {@code RETURN_TO_LIST}
	 * all'interno del response non è presente allora ritorna subito senza fare altro
	 * </p>
	 * 
	 * @throws SourceBeanException
	 */
	public static boolean handleReturnToList(RequestContainer requestContainer, SourceBean serviceRequest, SourceBean serviceResponse)
			throws SourceBeanException {
		// Verifico se è stato chiesto di disabilitare RETURN TO LIST oppure nn è abilitato
		if ("TRUE".equals(serviceRequest.getAttribute("DISABLE_RETURN_TO_LIST"))
				|| !serviceResponse.containsAttribute("RETURN_TO_LIST")) {
			return false;
		}

		// MESSAGE is read from the incoming request before the variable is reassigned below; after
		// that point only the new, empty request is visible.
		String message = (String) serviceRequest.getAttribute("MESSAGE");

		// il segnalatore di salvataggio avvenuto con successo nel dettaglio viene inserito nel RequestContainer
		serviceRequest = new SourceBean("SERVICE_REQUEST");
		serviceRequest.setAttribute("NAVIGATOR_BACK_TO_MARK", "1");
		requestContainer.setAttribute("RETURN_TO_LIST", "1");
		// Only a detail insert asks the list to clean its filters, and the comparison ignores
		// case; any other or null message keeps the filters.
		if ("DETAIL_INSERT".equalsIgnoreCase(message)) {
			serviceRequest.setAttribute("CLEAN_FILTERS", "1");
		}

		// The rebuilt request replaces the original one, so the list module sees only these
		// markers and none of the detail's parameters.
		requestContainer.setServiceRequest(serviceRequest);
		// The marker is removed so that a later call on the same response returns false instead of
		// rebuilding the request again.
		serviceResponse.delAttribute("RETURN_TO_LIST");
		return true;
	}

	public static void cleanListFilters(SourceBean oldRequest, SourceBean newRequest) throws SourceBeanException {
		// Runs only when the previous request carried CLEAN_FILTERS as "1"; a missing attribute
		// defaults to "" and does nothing.
		if (oldRequest.getAttribute("CLEAN_FILTERS", "").equals("1")) {
			String module = newRequest.getAttribute("AF_MODULE_NAME", "") + "";
			SourceBean configure = ConfigSingleton.getInstance();
			SourceBean moduleBean = (SourceBean) configure.getFilteredSourceBeanAttribute("MODULES.MODULE", "NAME", module);
			if (moduleBean != null) {
				SourceBean moduleConfig = (SourceBean) moduleBean.getAttribute("CONFIG");
				List<SourceBean> filters = moduleConfig.getAttributeAsList("ROW_PROVIDER.CONFIG.LIST_QUERY.FILTER_PARAMETER");
				for (SourceBean bean : filters) {
					String parameterName = (String) bean.getAttribute("VALUE");
					if ((newRequest.getAttribute(parameterName, "") + "").trim().length() > 0) {
						for (Object column : moduleConfig.getAttributeAsList("COLUMNS.COLUMN")) {
							String colName;
							colName = (String) ((SourceBean) column).getAttribute("NAME");
							// The match is by substring, so one non-readonly column whose NAME
							// occurs inside the parameter name is enough to drop a filled filter.
							if (parameterName.contains(colName) && !((String) ((SourceBean) column).getAttribute("READONLY", ""))
									.equalsIgnoreCase("TRUE")) {

								newRequest.delAttribute(parameterName);
							}
						}
					}
				}
			}
		}
	}
}
