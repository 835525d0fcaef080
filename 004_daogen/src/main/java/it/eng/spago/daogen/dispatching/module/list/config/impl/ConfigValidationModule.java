/*
 * Builds XML validation fragments for a generated module from column metadata, then runs the
 * configurable detail module. When the request lacks field validation text, FIELDS_QUERY is
 * executed. Each returned row adds a FIELD entry to six lists: fields, list, filters, list
 * actions, insert and update. The lists are placed on the request before the parent service runs.
 * RETURN_TO_LIST is removed from the service response after the parent service.
 */
package it.eng.spago.daogen.dispatching.module.list.config.impl;

import it.eng.spago.base.SourceBean;
import it.eng.spago.daogen.dispatching.module.detail.impl.DefaultConfigDetailModule;
import it.eng.spago.util.QueryExecutor;

public class ConfigValidationModule extends DefaultConfigDetailModule {


	private static final long serialVersionUID = -7692724227371960796L;

	public void service(SourceBean serviceRequest,SourceBean serviceResponse) throws Exception{
		String elencoFieldsValidation = (String)serviceRequest.getAttribute("ELENCOFIELDSVALIDATION");
		String elencoListValidation = ""; 
		String elencoFiltersValidation ="";
		String elencoListActionValidation = "";
		String elencoInsertValidation = "";
		String elencoUpdateValidation = "";

		// The query branch runs only when the request does not already carry
		// ELENCOFIELDSVALIDATION; a non-empty value goes straight to the parent service.
		if(elencoFieldsValidation ==null || elencoFieldsValidation.equals("")){
			getResponseContainer().getServiceResponse().delAttribute("RETURN_TO_LIST");

			elencoFieldsValidation=""; 
			String pool = (String)this.getConfig().getAttribute("pool");
			SourceBean fieldsQuery = (SourceBean)this.getConfig().getAttribute("QUERIES.FIELDS_QUERY");

			SourceBean selectedFieldsBean = (SourceBean)QueryExecutor.executeQuery(getRequestContainer(), getResponseContainer(), pool, fieldsQuery, "SELECT");


			for (SourceBean row : selectedFieldsBean.getAttributeAsList("ROW") ) {

				// A non-blank prefix is joined with an underscore: prefix "ord" and CAMPOWEB
				// "code" give "ord_code", while a blank prefix leaves "code".
				String prefissoCampi = (String)row.getAttribute("PREFISSOCAMPI");
				if(prefissoCampi != null && prefissoCampi.trim().length()>0){
					prefissoCampi=prefissoCampi.trim()+"_";
				}else{
					prefissoCampi="";
				}
				String webName = (String)row.getAttribute("CAMPOWEB");
				webName= prefissoCampi+webName.trim();

				String campoNull = (String)row.getAttribute("CAMPONULL");
				String useInInsert = (String)row.getAttribute("USEININSERT");
				String useInUpdate = (String)row.getAttribute("USEINUPDATE");
				String mandatory = "FALSE";

				String lunghezzaCampo = row.getAttribute("LUNGHEZZAOUTPUT")+"";
				String validator = (String)row.getAttribute("VALIDATOR");
				// A validator "EMAIL" becomes the attribute text type="EMAIL"; a blank or missing
				// validator contributes nothing.
				if(validator != null && !validator.trim().equals("")){
					validator="type=\""+validator.trim()+"\"";
				}else{
					validator="";
				}	
				String validatorInsert = (String)row.getAttribute("VALIDATORINSERT");
				if(validatorInsert != null && !validatorInsert.trim().equals("")){
					validatorInsert="type=\""+validatorInsert.trim()+"\"";
				}else{
					validatorInsert="";
				}
				String validatorUpdate = (String)row.getAttribute("VALIDATORUPDATE");
				if(validatorUpdate != null && !validatorUpdate.trim().equals("")){
					validatorUpdate="type=\""+validatorUpdate.trim()+"\"";
				}else{
					validatorUpdate="";
				}

				// Later checks override earlier ones. A key column or a non-nullable column is
				// mandatory, but USEININSERT or USEINUPDATE set to N forces FALSE: key Y with
				// USEININSERT N yields FALSE.
				String campoChiave = (String)row.getAttribute("CAMPOCHIAVE");
				if(campoChiave.equalsIgnoreCase("Y")){
					mandatory = "TRUE";
				}				
				if(campoNull.equalsIgnoreCase("N")){
					mandatory = "TRUE";					
				}
				if(useInInsert !=null && useInInsert.equalsIgnoreCase("N")){
					mandatory = "FALSE";					
				}
				if(useInUpdate !=null && useInUpdate.equalsIgnoreCase("N")){
					mandatory = "FALSE";					
				}

				// Each row adds one entry to each general list. The list and filter entries use
				// the FILTER_ prefixed name, and the list-action list gets both the plain and the
				// prefixed entry.
				elencoFieldsValidation+="<FIELD name=\""+webName.trim()+"\" maxlength=\""+lunghezzaCampo.trim()+"\" mandatory=\""+mandatory+"\" "+ validator.trim()+"/>\n";
				elencoListValidation+="<FIELD name=\"FILTER_"+webName.trim()+"\" "+validator.trim()+"/>\n";
				elencoFiltersValidation+="<FIELD name=\"FILTER_"+webName.trim()+"\" "+validator.trim()+"/>\n";
				elencoListActionValidation+="<FIELD name=\""+webName.trim()+"\" "+validator.trim()+"/>\n";
				elencoListActionValidation+="<FIELD name=\"FILTER_"+webName.trim()+"\" "+validator.trim()+"/>\n";

				// The insert and update lists only receive rows that have their own validator, and
				// those entries are always marked not mandatory.
				if(validatorInsert !=null && validatorInsert!=""){
					elencoInsertValidation+="<FIELD name=\""+webName.trim()+"\" maxlength=\""+lunghezzaCampo.trim()+"\" mandatory=\"FALSE\" "+validatorInsert.trim()+"/>\n";					
				}

				if(validatorUpdate !=null && validatorUpdate!=""){
					elencoUpdateValidation+="<FIELD name=\""+webName.trim()+"\" maxlength=\""+lunghezzaCampo.trim()+"\" mandatory=\"FALSE\" "+validatorUpdate.trim()+"/>\n";					
				}				
			}

			// The fragments travel on the request under these names for the parent service to
			// read.
			serviceRequest.setAttribute("ElencoFieldsValidation", elencoFieldsValidation);
			serviceRequest.setAttribute("ElencoInsertValidation", elencoInsertValidation);
			serviceRequest.setAttribute("ElencoUpdateValidation", elencoUpdateValidation);
			serviceRequest.setAttribute("ElencoListValidation", elencoListValidation);
			serviceRequest.setAttribute("ElencoFiltersValidation", elencoFiltersValidation);
			serviceRequest.setAttribute("ElencoListActionValidation", elencoListActionValidation);
		}
		super.service(serviceRequest, serviceResponse);				
		getResponseContainer().getServiceResponse().delAttribute("RETURN_TO_LIST");
	}

}
