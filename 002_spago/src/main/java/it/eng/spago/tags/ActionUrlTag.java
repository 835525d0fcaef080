package it.eng.spago.tags;

/**
 * Tag per la gestione della chiamata dei singoli moduli. 
 */
public class ActionUrlTag extends AbstractStandardTag {
	
	private static final long serialVersionUID = -2172937239160920606L;
	

	/**
	 * Crea il blocco <i>HTML</i> contenente le informazioni di riferimento della
	 * pagina di riferimento e il modulo relativo. Se &egrave; presente
	 * l'attributo di <i>lookup</i>, viene inserita la voce relativa alla request
	 * per la visualizzazione della ricerca a tendina.
	 * 
	 * @return blocco <i>HTML</i> relativo a tutti i campi.
	 * 
	 * @exception Exception
	 *                generica eccezione del <i>TAG</i> in corso.
	 */
	protected StringBuffer getHtmlStream() throws Exception {

		StringBuffer urlHiddenField = new StringBuffer();

		// A blank action name counts as absent, so the page and module are sent instead. With + ""
		// a null name becomes the text "null".
		if ( (_actionName != null) && (_actionName.trim().length() > 0) ) {
			urlHiddenField.append(getHiddenField("CURRENT_ACTION_NAME", _actionName + ""));
		} else{ 
			urlHiddenField.append(getHiddenField("CURRENT_PAGE", _responseContainer.getBusinessName() + ""));
			urlHiddenField.append(getHiddenField("CURRENT_MODULE", _moduleName + ""));			
		}

		/* -----------------------------------------------------------------------------
		 * Gestisce i parametri relativi ai popup di ricerca esterna.
		 * -----------------------------------------------------------------------------
		 */
		if ( _serviceRequest != null) {
			// The lookup parameters of the request are carried forward as hidden fields only when
			// present.
			if ( _serviceRequest.getAttribute("LOOKUPNAME") != null) {
				urlHiddenField.append(getHiddenField("LOOKUPNAME", _serviceRequest.getAttribute("LOOKUPNAME") + ""));
			}
			if ( _serviceRequest.getAttribute("SHOWLOOKUP") != null) {
				urlHiddenField.append(getHiddenField("SHOWLOOKUP", _serviceRequest.getAttribute("SHOWLOOKUP") + ""));	
			}
		}
		return urlHiddenField;
	}

}
