/*
 * Prepares a lookup generation request and then hands it to the configurable detail module. It
 * runs the configured FIELDS_QUERY and normalises the request's Name. When that name ends in
 * "List", it derives the lookup module and page names, builds the lookup FIELD elements and calls
 * the parent service. Requests whose name does not end in "List" stop after the query.
 */
package it.eng.spago.daogen.dispatching.module.list.config.impl;

import it.eng.spago.base.SourceBean;
import it.eng.spago.daogen.dispatching.module.detail.impl.DefaultConfigDetailModule;
import it.eng.spago.error.EMFUserError;
import it.eng.spago.util.QueryExecutor;

import java.util.List;

public class ConfigLookupModule extends DefaultConfigDetailModule {
	private static final long serialVersionUID = 1L;

	public void service(SourceBean serviceRequest, SourceBean serviceResponse) throws Exception {

		String pool = (String) this.getConfig().getAttribute("pool");
		SourceBean fieldsQuery = (SourceBean) this.getConfig().getAttribute("QUERIES.FIELDS_QUERY");

		QueryExecutor.executeQuery(getRequestContainer(), getResponseContainer(), pool, fieldsQuery, "SELECT");
		String name = (String) serviceRequest.getAttribute("Name"); 
		
		// The text from the first "Validation" onward is cut off, so "modOrdersListValidation"
		// becomes "modOrdersList" before the List check.
		if(name.endsWith("Validation")){
			name = name.substring(0, name.indexOf("Validation"));
		}
		if(name.endsWith("List")){
			// Only the "List" suffix and a leading "mod" are removed; e.g. "modOrdersList" gives
			// Name "modOrdersLookup" and page "pagOrders".
			String nameWithoutList = name.substring(0, name.length() - "List".length());
			serviceRequest.updAttribute("Name", nameWithoutList+"Lookup");
			nameWithoutList = nameWithoutList.replaceFirst("^mod", "");
			serviceRequest.updAttribute("LOOKUP_PAGE_NAME", "pag"+nameWithoutList);
			// LOOKUP_MODULE_NAME keeps the name with its List suffix, for example "modOrdersList".
			serviceRequest.updAttribute("LOOKUP_MODULE_NAME", name);
			this.addLookupFieldElements(serviceRequest, serviceResponse);
			super.service(serviceRequest, serviceResponse);
			// The information message is added only on this path, after the parent service returns
			// without throwing.
			getResponseContainer().getErrorHandler().addError(new EMFUserError("INFORMATION","All Files are made"));
		}


	}
	/**
	 * Wraps the ElencoFields XML in a FIELDS root so that it parses as a single bean. Each FIELD's
	 * Name becomes destid and its id becomes sourceid, and the result is stored as
	 * LookupFieldElements.
	 */
	private void addLookupFieldElements(SourceBean serviceRequest, SourceBean serviceResponse) throws Exception {
		String eleXML = (String)serviceRequest.getAttribute("ElencoFields");
		SourceBean fieldsBean = SourceBean.fromXMLString("<FIELDS>" + eleXML + "</FIELDS>");
		List<SourceBean> fieldList = fieldsBean.getAttributeAsList("FIELD");
		StringBuffer lookupField = new StringBuffer();
		String destId = ""; //ID del campo mostrato nella pagina (id, codice_prodotto, ...)
		String showLens = "TRUE"; //Indica se mostrare il campo o mettere un "hidden"
		String sourceId = "";
		for (SourceBean row : fieldList) {
			destId = (String)row.getAttribute("Name");
			sourceId = (String)row.getAttribute("id");
			lookupField.append("<FIELD destid=\"");
			lookupField.append(escapeAttribute(destId));
			lookupField.append("\" showlens=\"");
			lookupField.append(showLens);
			lookupField.append("\" sourceid=\"");
			lookupField.append(escapeAttribute(sourceId));
			lookupField.append("\"/>\n");

			// Only the first field gets showlens TRUE; with three fields the output reads TRUE,
			// FALSE, FALSE.
			showLens = "FALSE"; //Solo il primo campo della lookup è visibile
		}
		serviceRequest.updAttribute("LookupFieldElements", lookupField.toString());
	}

	/**
	 * Replaces the five XML special characters so the value can sit inside a quoted attribute:
	 * "a<b" becomes "a&lt;b". A null input returns null.
	 */
	private static String escapeAttribute(String value) {
		if (value == null) {
			return null;
		}
		StringBuffer out = new StringBuffer(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
				case '&': out.append("&amp;"); break;
				case '<': out.append("&lt;"); break;
				case '>': out.append("&gt;"); break;
				case '"': out.append("&quot;"); break;
				case '\'': out.append("&apos;"); break;
				default: out.append(c);
			}
		}
		return out.toString();
	}
}
