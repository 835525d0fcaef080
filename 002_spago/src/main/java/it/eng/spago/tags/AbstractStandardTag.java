package it.eng.spago.tags;

import it.eng.spago.base.BaseContainer;
import it.eng.spago.base.RequestContainer;
import it.eng.spago.base.RequestContainerAccess;
import it.eng.spago.base.ResponseContainer;
import it.eng.spago.base.ResponseContainerAccess;
import it.eng.spago.base.SourceBean;
import it.eng.spago.base.SourceBeanAttribute;
import it.eng.spago.base.SourceBeanException;
import it.eng.spago.configuration.ConfigSingleton;
import it.eng.spago.decorators.AbstractDecorator;
import it.eng.spago.decorators.DecoratorFactory;
import it.eng.spago.error.EMFInternalError;
import it.eng.spago.tracing.TracerSingleton;
import it.eng.spago.util.ContextScooping;
import it.eng.spago.util.JavaScript;
import it.eng.spago.util.QueryExecutor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Classe base di tutti i tag di tipo standard dell'EMF. La caratteristica
 * canonica di questi tag &egrave; quella che l'output (cio&egrave; il
 * rendering del tag) avviene <b>durante l'ingresso nel tag</b>; l'output
 * avviene quindi nel metodo <code>doStartTag()</code>. I tag di tipo standard si
 * oppongono ai tag di tipo Loop come ad esempio il
 * <code>DefaultListTag</code>.
 * </p>
 * 
 * <p>
 * Questa classe contiene tutto il codice comune ai tag di tipo standard.
 * </p>
 * 
 */
public abstract class AbstractStandardTag extends TagSupport {

	private static final long serialVersionUID = 1L;

    /** Bean contenente la request effettuata. */
	protected RequestContainer _requestContainer = null;

    /** Bean contenente la request effettuata. */
	protected SourceBean _serviceRequest = null;

    /** Bean contenente la response ricevuta. */
	protected ResponseContainer _responseContainer = null;

    /** Bean contenente la response ricevuta. */
	protected SourceBean _serviceResponse = null;

    /** Riferimento alla classe contenente tutti i parametri di configurazione. */
	protected ConfigSingleton configure = null;

	/** Nome della pagina (jsp) che racchiude il modulo. */
	protected String _pageName = null;

	/** Nome dell'azione caricata nella <code>jsp</code>. */
	protected String _actionName = null;

	/** Nome del modulo caricato nella <code>jsp</code>. */
	protected String _moduleName = null;

	/**
	 * Contenuto della response del servizio richiamato.
	 */
	protected SourceBean _content = null;

	/**
	 * Configurazione del servizio caricato (contenuto del TAG CONFIG).
	 */
	protected SourceBean _layout = null;

	/**
	 * Parametri di url del servizio richiamato.
	 */
	protected String _providerURL = null;

	/**
	 * Nome del servizio richiamato (azione o modulo).
	 */
	protected String _serviceName = null;

	/**
	 * Scope di riferimento dei parametri. Qualora non impostato, viene usato lo
	 * scope "CONTENT".
	 */
	protected String _scope = "CONTENT";

	/**
	 * Nome della form di riferimento. Qualora non impostato, viene usata la
	 * form "f1"
	 */
	protected String _form = "f1";

	/** base per l'internazionalizzazione */
    protected static final String MSG_CAPTION_SELECT_LABEL = "11011";
    protected static final String MSG_CAPTION_DELETE_LABEL = "11012";
    protected static final String MSG_CAPTION_GENERIC_LABEL = "11013";
    protected static final String MSG_ASK_SELECT = "11014";
    protected static final String MSG_ASK_DELETE = "11010";
    protected static final String MSG_ASK_GENERIC = "11015";
    protected static final String MSG_CAPTION_CHECKBOX_SEL = "11016";
	
	protected static final String DETAIL_UPDATE = "UPDATE";
	protected static final String DETAIL_INSERT = "INSERT";
    protected static final String DETAIL_SELECT = "SELECT";
	
	protected String _resourcePath = null; 
	
	/**
	 * Inizializzazione specifica del tag. Un valore diverso da
	 * <code>SKIP_BODY</code> interrompe il rendering del tag.
	 * 
	 */
	protected int initTag() throws JspException {
		// Returning SKIP_BODY here means "go on and render". Any other value makes doStartTag
		// print nothing, though it still returns SKIP_BODY.
		return SKIP_BODY;
	}

	/**
	 * Inizio del tag della <code>JSP</code>. Viene richiamata la funzione che
	 * provvede a completare lo stream HTML del tag.
	 * 
	 * @exception JspException
	 *                generica eccezione nei tag.
	 */
	public int doStartTag() throws JspException {
		
		TracerSingleton.log("Spago", 5, this.getClass().getName()
				+ "::doStartTag:: invocato");

		// This must run before initTag so that subclasses already see the containers, the request,
		// the response and the names that smartInit inferred.
		generalTagInit();
		int initReturn = initTag();
		if (initReturn != SKIP_BODY) {
			return SKIP_BODY; // Evita di caricare il body se richiesto in initTag
		}

		try {
			// Carica a video lo stream dei dati.
			StringBuffer htmlStream = getHtmlStream();
			// A null or empty stream writes nothing to the page.
			if ((htmlStream != null) && (htmlStream.length() > 0)) {
				pageContext.getOut().print(htmlStream);
			}
		} catch (Exception ex) {
			// A rendering failure is logged and added to the response error handler rather than
			// rethrown, so the rest of the page still renders.
			TracerSingleton.log("Spago", 4, this.getClass().getName()
					+ "::doStartTag:: Impossibile inviare lo stream. Errore: " + ex.getMessage());
			_responseContainer.getErrorHandler().addError(new EMFInternalError(
					"ERROR", "Errore inaspettato nel rendering:"
							+ ex.getMessage(), ex));
		}

		// TagSupport.doStartTag returns SKIP_BODY, so the tag body is never evaluated.
		return super.doStartTag();
	}

	/**
	 * Inizalizzazione base del tag. Viene effettuata la lettura dei parametri
	 * di request, di response e la gestioni di default dei tag. Quest'ultima
	 * chiamata (<code>smartInit</code>) pu&ograve; essere disattivata dalle
	 * classi eredi ridefinendo il metodo <code>generalTagInit</code>.
	 * 
	 */
	protected void generalTagInit() {

		HttpServletRequest httpRequest = (HttpServletRequest) pageContext.getRequest();
		
		// Recupera i parametri di configurazione.
		configure = ConfigSingleton.getInstance();

		// If either container is missing, the matching service bean keeps whatever value it had.
		// smartInit runs only when a response container exists.
		_requestContainer = RequestContainerAccess.getRequestContainer(httpRequest);
		if (_requestContainer != null) {
			_serviceRequest = _requestContainer.getServiceRequest();
		}

		_responseContainer = ResponseContainerAccess.getResponseContainer(httpRequest);
		if (_responseContainer != null) {
			_serviceResponse = _responseContainer.getServiceResponse();
			// Gestisce la standardizzazione dei tag.
			smartInit();
		}
		
	}

	protected String getServerUrl() {
		String ret = "";
		BaseContainer reqc = _requestContainer;
		if (reqc.getAttribute("HTTP_REQUEST_SCHEME") == null) {
			reqc = reqc.getParent();
		}
		ret = reqc.getAttribute("HTTP_REQUEST_SCHEME") + "://"
				+ reqc.getAttribute("HTTP_REQUEST_SERVER_NAME") + ":"
				+ reqc.getAttribute("HTTP_REQUEST_SERVER_PORT")
				+ reqc.getAttribute("HTTP_REQUEST_CONTEXT_PATH");
		return ret;
	}

	/**
	 * Metodo per la gestione automatica dell'inizializzazione degli elementi.
	 * abilita una gestione <i>intelligente</i> delle componenti. In particolare
	 * se non viene settato esplicitamente il <i>moduleName</i> o, il <i>actionName
	 * </i>, li ricava automaticamente.
	 * 
	 */
	protected void smartInit() {
		String actionName = null;
		String moduleName = null;
		
		// Inference happens only when neither name was set on the tag. An explicit action or
		// module name is used as it is.
		if ( (_actionName == null) && (_moduleName == null)) {

			// Assegna ai name il contenuto del bean response.
			if (_responseContainer.getBusinessType() != null) {
				try {
					
					// Gestisce una ACTION.
					if (_responseContainer.getBusinessType().equalsIgnoreCase("ACTION") ||
                            _responseContainer.getBusinessType().equalsIgnoreCase("ACTION_NAME")) {
						actionName = _responseContainer.getBusinessName();
                        this._actionName = actionName;
					}

					// Gestisce una PAGE e quindi anche un modulo.
					else if (_responseContainer.getBusinessType().equalsIgnoreCase("PAGE")) {
						_pageName = _responseContainer.getBusinessName();

						// Recupera il nome del modulo relativo alla form. Tale
						// parametro e' stato presente sull'attributo af_form nel
						// file pages.xml.
						moduleName = null;
						// Every contained bean is scanned and the loop does not stop at the first
						// hit. When several have af_form equal to _form, the last one wins.
						List modules = _serviceResponse.getContainedSourceBeanAttributes();
						for (Iterator iterModules = modules.iterator(); iterModules.hasNext();) {
							SourceBeanAttribute beanMod = (SourceBeanAttribute) iterModules.next();
							SourceBean bn = (SourceBean) beanMod.getValue();
							if (bn.getAttribute("af_form") != null) {
								if (bn.getAttribute("af_form").equals(_form)) {
									moduleName = bn.getName();
									_moduleName = moduleName;
								}
							}
						}
						// No bean matched the form, so the module falls back to CURRENT_MODULE
						// from the service request.
						if (moduleName == null) {
							moduleName = (String) _serviceRequest.getAttribute("CURRENT_MODULE");
							_moduleName = moduleName;
						}
					}
				} catch (Exception ex) {
					// Any failure here is only logged, and the names inferred so far are kept.
					TracerSingleton.log(
									"Spago",
									1,
									this.getClass().getName()
											+ "::smartInit:: Impossibile recuperare informazioni sul servizio richiesto"
											+ " (ACTION, PAGE , ... ??)");
				}
			}

			// Impossibile standardizzare tutti i tag.
			else {
				// These names come from the request but are only used locally. _actionName and
				// _moduleName stay null.
				actionName = (String) _serviceRequest.getAttribute("ACTION_NAME");
				moduleName = (String) _serviceRequest.getAttribute("CURRENT_MODULE");
			}

		} else {
			actionName = _actionName;
			moduleName = _moduleName;
		}

		// An action takes precedence over a module when both names are present.
		if (actionName != null) {

			// This compares the field, not the local name. The placeholder DYNAMIC_ACTION is
			// replaced by the business name of the response.
			if ("DYNAMIC_ACTION".equalsIgnoreCase(_actionName)) {
				_actionName = _responseContainer.getBusinessName();
				actionName = _actionName;
			}

			_serviceName = actionName;

			// Contenuto del servizio richiamato.
			_content = _serviceResponse;

			// Recupera i parametri del modulo (file di configurazione del
			// modulo) dal bean di configurazione.
			SourceBean actionBean = (SourceBean) configure.getFilteredSourceBeanAttribute("ACTIONS.ACTION", "NAME", actionName);
			// _layout is the CONFIG child of the ACTIONS.ACTION entry whose NAME matches.
			_layout = (SourceBean) actionBean.getAttribute("CONFIG");

			// Urls di riferimento.
			_providerURL = "ACTION_NAME=" + actionName + "&";
		}

		// Gestisce il nome del modulo.
		else if (moduleName != null) {

			// Imposta la pagina proveniente dalla receive-page.
			_pageName = _responseContainer.getBusinessName();

			_serviceName = moduleName;

			// Contenuto del servizio richiamato.
			_content = (SourceBean) _serviceResponse.getAttribute(moduleName);

			// Recupera i parametri del modulo (file di configurazione del
			// modulo) dal bean di configurazione.
			SourceBean moduleBean = (SourceBean) configure.getFilteredSourceBeanAttribute("MODULES.MODULE", "NAME", moduleName);
			_layout = (SourceBean) moduleBean.getAttribute("CONFIG");

			// Urls di riferimento.
			_providerURL = "PAGE=" + _pageName + "&" + "MODULE=" + moduleName + "&";
		}
	}

	/** Ritorna lo stream degli oggetti da caricare a video (<i>HTML</i>). */
	protected abstract StringBuffer getHtmlStream() throws Exception;

	/**
	 * Funzione per effettuare il test di esistenza di una variabile non
	 * chiara. Ad esempio, in presenza di variabili di tipo <code>String
	 * </code> il test effettuato &egrave; il seguente:
	 * <ul>
	 * <li>valore <code>null</code>;</li>
	 * <li>valore vuoto o composto da soli spazi;</li>
	 * </ul>
	 * </p>
	 * 
	 * @param in
	 *            Variabile da testare.
	 * 
	 * @return <code>TRUE</code> se la stringa &egrave; specificata,
	 *         <code>FALSE</code> altrimenti.
	 */
	protected boolean testString(Object in) {
		boolean isSpecified = true;
		// Only null or a String may be passed; any other type fails the cast. Whitespace-only
		// counts as not specified.
		if ((in == null) || (((String) in).trim().length() <= 0)) {
			isSpecified = false;
		}
		return (isSpecified);
	}

	/**
	 * Gestione ernico del TAG.
	 * 
	 */
	public int doEndTag() throws JspException {
		// Only the per-request containers and the configuration are cleared. Names, form, scope,
		// content, layout and the cached resource path stay on the instance.
		_requestContainer = null;
		_serviceRequest = null;
		_responseContainer = null;
		_serviceResponse = null;
		configure = null;
		return super.doEndTag();
	}

	/**
	 * Setta il nome dell'azione.
	 * 
	 * @param actionName
	 *            Azione da richiamare.
	 */
	public void setActionName(String actionName) {
		TracerSingleton.log(
						"Spago",
						5,
						this.getClass().getName()
								+ "::setActionName: actionName ["
								+ actionName + "]");
		_actionName = actionName;
	}

	/**
	 * Setta il nome del Modulo.
	 * 
	 * @param moduleName
	 *            Modulo da richiamare.
	 */
	public void setModuleName(String moduleName) {
		TracerSingleton.log(
						"Spago",
						5,
						this.getClass().getName()
								+ "::setModuleName: moduleName ["
								+ moduleName + "]");
		_moduleName = moduleName;
	}

	/**
	 * Setta lo scope di riferimento.
	 * 
	 * @param scope
	 *            Nome dello scope di riferimento.
	 */
	public void setScope(String scope) {
		_scope = scope;
	}

	/**
	 * Ricerca il valore del <code>SourceBean</code> relativo al parametro
	 * passato.
	 * 
	 * @param bean
	 *            Parametro da ricercare.
	 * 
	 * @return Valore ricercato sotto forma di <code>String</code>.
	 */
	protected String getParameterValue(SourceBean bean) {

		// Valore ritornato.
		String ret = "";

		if (bean != null) {

			// Tipo di ricerca.
			String parameterType = (String) bean.getAttribute("TYPE");

			// Assoluto.
			if ((parameterType != null)	&& parameterType.equalsIgnoreCase("ABSOLUTE")) {
				// ABSOLUTE uses the literal VALUE attribute with no lookup.
				ret = (String) bean.getAttribute("VALUE");
			}

			// Per riferimento.
			else {
				String parName = (String) bean.getAttribute("NAME");
				String scope = (String) bean.getAttribute("SCOPE");
				
				// Outside SERVICE_REQUEST scope the name is qualified with the module. For example
				// module " M1 " and name "ID" give "M1.ID".
				if(_moduleName != null && (scope == null || !scope.equalsIgnoreCase("SERVICE_REQUEST"))) {
					parName = _moduleName.trim() + "." + parName;
				}

				ret = (String) ContextScooping.getScopedParameter(
                        _requestContainer, this._responseContainer, parName, scope, null);
			}

			// Imposta il valore a stringa vuota se non diversamente trattato.
			if (ret == null) {
				// Never returns null: an absent bean or an unresolved parameter yields "".
				ret = "";
			}
		}

		return ret;
	}

	/**
	 * Valuta la condizione in valore di un parametro sourceBean.
	 * 
	 * @param bean
	 *            Parametro da ricercare.
	 * 
	 * @param row
	 *            Riga relativa all'oggetto da analizzare.
	 * 
	 * @return <code>TRUE</code> se la condizione &egrave; soddisfatta o
	 *         assente, <code>FALSE</code> altrimenti.
	 * 
	 */
	protected boolean testConditionParameter(SourceBean bean, SourceBean row) {
		boolean isOk = false;
	
		// Without a CONDITION.PARAMETER child the condition counts as satisfied.
		if (bean.containsAttribute("CONDITION.PARAMETER")) {

			SourceBean condition = (SourceBean) bean.getAttribute("CONDITION.PARAMETER");
			String value = getParameterValue(condition, row);
			String conditionValues = (String) condition.getAttribute("VALUE");

			// A missing VALUE in the condition, or an unresolved parameter, makes the test fail.
			if ((conditionValues != null) && (value != null)) {

				// Inizia il test di avvenuta corrispondenza tra la condizione
				// passata valutando prima i casi particolari.
				// Condizione di NOT_DEFINED.
				if (conditionValues.equals("AF_NOT_DEFINED") && 
				   (value == null || value.trim().length()==0)) {
					isOk = true;
				}

				// Condizione di DEFINED.
				else if (conditionValues.equals("AF_DEFINED") && 
						 (value != null && value.trim().length() > 0)) {
					isOk = true;
				}

				// Condizione specifica di uguaglianza.
				else {

					// Determina il caso.
					value = value.toUpperCase();
					// The match is case-insensitive containment, not equality. Conditions "a, b"
					// against "XBZ" match through "B". A blank token such as the middle of "A, ,B"
					// trims to "" and matches any value.
					conditionValues = conditionValues.toUpperCase();

					// Esegue il test di una stringa.
					StringTokenizer stk = new StringTokenizer(conditionValues, ",");
					boolean finded = false;
					while (stk.hasMoreTokens() && !finded) {
						String conditionValue = stk.nextToken().trim();
						// Flusso standard: stringa normale.
						if (value.indexOf(conditionValue) != -1) {
							finded = true;
							isOk = true;
						}
					}
				}
			}
		} else {
			isOk = true;
		}

		return isOk;
	}

	/**
	 * Ricerca il valore del <code>SourceBean</code> relativo al parametro
	 * passato.
	 * 
	 * @param bean
	 *            Parametro da ricercare.
	 * 
	 * @param row
	 *            Riga relativa all'oggetto da analizzare.
	 * 
	 * @return Valore da scrivere sulla pagina <i>HTML</i>.
	 * 
	 */
	protected String getParameterValue(SourceBean bean, SourceBean row) {
		String ret = null;
		String parName = null;
		String scope = null;

		// Non controlla l'esistenza delle variabili.
		if ((bean != null) && (row != null)) {
			// The row is consulted only for scope CURRENT_INDEX.
			scope = (String) bean.getAttribute("SCOPE");

			// Ricerca il valore nel bean fornito.
			if ((scope != null) && scope.trim().equalsIgnoreCase("CURRENT_INDEX")) {
				parName = (String) bean.getAttribute("NAME");
				Object value = row.getAttribute(parName);
				if (value != null) {
					ret = value.toString();
				}
			}
		}

		// Ricerca il valore nel sistema, se non trovato nel bean fornito o, se
		// non e' necessario cercare nel bean.
		if ((ret == null) && ((scope == null) || !scope.trim().equalsIgnoreCase("CURRENT_INDEX"))) {
			ret = getParameterValue(bean);
		}

		return ret;
	}

	/**
	 * Restituisce la lista dei parametri da utilizzare nelle chiamate ai
	 * servizi.
	 * 
	 * @param parameters
	 *            Parametri di riferimento.
	 * 
	 * @param row
	 *            Riga relativa all'oggetto da analizzare.
	 * 
	 * @return Lista dei parametri.
	 * 
	 * @exception JspException
	 *                generica eccezione del <i>TAG</i> in corso.
	 */
	protected StringBuffer getParametersList(List parameters, SourceBean row) throws JspException {

		// Produces "NAME=value&" pairs with the name upper-cased and both parts passed through
		// JavaScript.escape. For example name "id" and value " 7 " give "ID=7&". Entries without
		// NAME are skipped.
		StringBuffer parametersList = new StringBuffer();

		// Recupera la lista dei parametri.
		for (int i = 0; i < parameters.size(); i++) {

			// Gestisce i singoli parametri.
			String type = null;
			String name = (String) ((SourceBean) parameters.get(i)).getAttribute("NAME");
			type = (String) ((SourceBean) parameters.get(i)).getAttribute("TYPE");
			String value = (String) ((SourceBean) parameters.get(i)).getAttribute("VALUE");
			String scope = (String) ((SourceBean) parameters.get(i)).getAttribute("SCOPE");

			if (name != null) {

				// Nome del parametro.
				parametersList.append(JavaScript.escape(name.toUpperCase()) + "=");

				// Setta il valore del parametro
				if ((type != null) && (type.equalsIgnoreCase("RELATIVE"))) {

					// Gestisce il caso locale (relativo alla
					// riga corrente della lista paginata).
					if ((scope != null) && (scope.equalsIgnoreCase("LOCAL"))) {
						// A LOCAL parameter needs a list row; calling without one throws.
						if (row == null) {
							TracerSingleton.log(
											"Spago",
											4,
											"DefaultListTag::getParametersList: Non è possibile associare a questo bottone lo scope LOCAL");
							throw new JspException(
									"Non è possibile associare a questo bottone lo scope LOCAL");
						} else {
							// For LOCAL, VALUE holds a row column name. If the row lacks that
							// column, the column name itself is sent as the value.
							Object valueObject = row.getAttribute(value);
							if (valueObject != null) {
								value = valueObject.toString();
							}
						}
					}

					// Flusso normale, recupera il valore come riferimento
					// dallo scope dei dati.
					else {
						// Any other RELATIVE scope treats VALUE as the name to resolve in that
						// scope. Parameters that are not RELATIVE send VALUE literally.
						value = (String) ContextScooping.getScopedParameter(
                                _requestContainer, this._responseContainer,
                                value, scope);
					}
				}

				// Ulteriore controllo.
				if (value == null) {
					value = "";
				}

				// Imposta il valore del parametro.
				parametersList.append(JavaScript.escape(value.trim()) + "&");
			}
		}

		return parametersList;
	}

	/**
	 * Ritorna la modalit&agrave; di richiesta del bottone (<i>insert</i> o <i>update</i>).
	 * Se la modalit&agrave; non &egrave; impostata ritorna il valore true.
	 * </p>
	 * 
	 * @return <code>TRUE</code> modalit&agrave; in <i>insert</i>, <code>
	 *         FALSE</code> altrimenti.
	 */
	protected boolean isInsertMode() {
		boolean isInsert = false;
		
		// The request MESSAGE wins over the response MESSAGE. A missing MESSAGE also counts as
		// insert mode.
		String serviceMode = (String) _serviceRequest.getAttribute("MESSAGE");
		if (serviceMode == null) {
			serviceMode = (String) _serviceResponse.getAttribute("MESSAGE");
		}

		if ((serviceMode == null) || 
			(serviceMode.equalsIgnoreCase("DETAIL_INSERT") ||
			 serviceMode.equalsIgnoreCase("DETAIL_NEW")) ) {
			isInsert = true;
		}

		return isInsert;
	}

	/**
	 * Ritorna lo stream di un campo nascosto (<code>hidden</code>).
	 * </p>
	 * 
	 * @param fieldName
	 *            Nome del campo.
	 * 
	 * @param fieldValue
	 *            Valore del campo.
	 * 
	 * @return Lo stream in formato <i>HTML</i>.
	 */
	protected String getHiddenField(String fieldName, String fieldValue) {
		// Zero size and maxlength omit those attributes. tabindex="0" adds no focus script.
		return getGenericHtmlField("hidden", fieldName, fieldValue, 0, 0, 0, null);
	}

	/**
	 * Ritorna lo stream generico di un campo.
	 * 
	 * @param fieldType
	 *            Tipo del campo.
	 * 
	 * @param fieldName
	 *            Nome del campo.
	 * 
	 * @param fieldValue
	 *            Valore del campo.
	 * 
	 * @param size
	 *            Dimensione del campo.
	 * 
	 * @param maxLength
	 *            Dimensione massimo del campo.
	 * 
	 * @param tabindex
	 *            Gestioni del <i>TabIndex</i>.
	 * 
	 * @param jsEvents
	 *            Eventi javascript <i>HTML</i>.
	 * 
	 * @return Lo stream in formato <i>HTML</i>.
	 */
	protected String getGenericHtmlField(String fieldType, String fieldName, String fieldValue,
			int size, int maxLength, int tabindex, String jsEvents) {
		String html = "<input type=\"" + fieldType + "\"";

		// The same field name is used for both the name and the id attribute.
		html += " name=\"" + fieldName + "\"" + " id=\"" + fieldName + "\"";
		html += " value=\"" + encodeAttribute((fieldValue != null) ? fieldValue.trim() : "") + "\"";

		// The size grows to fit a longer value and is then scaled by 1.2 and truncated. Size 10
		// with a 14-character value becomes 15, then 18. Size 10 with a 5-character value becomes
		// 12.
		if (size > 0) {
			if (fieldValue != null) {
				if (fieldValue.length() > size) {
					size = fieldValue.length() + 1;
				}
			}
			html += " size=\"" + ((int) (size * 1.2)) + "\"";
		}

		if (maxLength > 0) {
			html += " maxlength=\"" + maxLength + "\"";
		}

		html += " tabindex=\"" + tabindex + "\"";

		if ((jsEvents != null) && (jsEvents.length() > 0)) {
			html += jsEvents;
		}

		html += ">";
		
		// Tabindex 1 adds a focus script that always addresses form f1, whatever _form holds.
		if (tabindex == 1){
				html += "\n<SCRIPT language=\"Javascript\" type=\"text/javascript\">\n";
				html += "\t document.f1." + fieldName +".focus();\n";
				html += "</SCRIPT>\n";
			}

		return html;
	}

	/**
	 * Ritorna lo stream di una combo modificabile.
	 * </p>
	 * 
	 * @param name
	 *            Nome del campo.
	 * 
	 * @param value
	 *            Valore del campo.
	 * 
	 * @param selectAction
	 *            Eventuale azione da svolgere al cambio valore del campo in
	 *            input.
	 * 
	 * @param optionList
	 *            Valori aggiuntivi caricati nella combo.
	 * 
	 * @param query
	 *            Azione per la selezione dei valori contenuti nella combo.
	 * 
	 * @param pool
	 *            Pool di connessioni caricato nel system.xml.
	 * 
	 * @param module
	 *            Modulo contenente la lista delle corrispondenze nella combo.
	 * 
	 * @return Lo stream in formato <i>HTML</i>.
	 */
	protected String getHtml4Combo(String name, String value, String selectAction, List optionList, 
								   SourceBean query, String pool, SourceBean module) {
		// The defaults are not mandatory, an empty decorator name, editable, and no description.
		// An empty decorator name is still non-null, so a decorator lookup is attempted and any
		// exception from it is logged.
		return getHtml4Combo(name, value, selectAction, optionList, query, pool, module,
				false, "", "", "");
	}
	
    /**
     * Ritorna lo stream in una combo.
     * </p>
     * 
     * @param field
     *            Oggetto riferibile al campo conetnente tutti i valori necessari.
     * 
     * @param pool
     *            Pool di connessioni caricato nel system.xml.
     *            
     * @return Lo stream in formato <i>HTML</i>.
     */
    protected String getHtml4Combo (FieldSupport field, String pool, String readOnly) {
        String name = field.getFieldName();
        String value = field.getFieldValue();
        String desc = field.getFieldDescription();
        String selectAction = field.getSelectAction();
        List optionList = field.getListValue();
        SourceBean query = field.getComboQuery();
        SourceBean module = field.getComboModule();
        boolean isMandatory = field.isMandatory();
        String decoratorName = field.getDecoratorName();
        
        // A non-empty readOnly switches to read-only rendering. The field description then
        // overrides the description taken from the options.
        return getHtml4Combo(name, value, selectAction, optionList, query, pool, module,
                isMandatory , decoratorName, readOnly, desc);
    }
    
	/**
	 * Ritorna lo stream in una combo.
	 * </p>
	 * 
	 * @param name
	 *            Nome del campo.
	 * 
	 * @param value
	 *            Valore del campo.
	 * 
	 * @param selectAction
	 *            Eventuale azione da svolgere al cambio valore del campo in
	 *            input.
	 * 
	 * @param optionList
	 *            Valori aggiuntivi caricati nella combo.
	 * 
	 * @param query
	 *            Azione per la selezione dei valori contenuti nella combo.
	 * 
	 * @param pool
	 *            Pool di connessioni caricato nel system.xml.
	 * 
	 * @param module
	 *            Modulo contenente la lista delle corrispondenze nella combo.
	 *            
	 * @param isMandatory
	 *           che mi dice se il campo ha un valore obbligatorio  
	 * @param decoratorName 
	 *           Nome del decoratore che fornisce i valori della combo.
	 *           
	 * @return Lo stream in formato <i>HTML</i>.
	 */
	private String getHtml4Combo(String name, String value, String selectAction, List optionList, 
								 SourceBean query, String pool, SourceBean module, boolean isMandatory, 
								 String decoratorName,String readOnly, String descFromDecorator) {
		
        String html = "";
		// The returned list may be the caller's optionList itself, and the blank option below is
		// inserted into it.
		optionList = loadOptionValuesList(optionList, pool, query, module, decoratorName);
        String desc = "";

		// il default e' che possa essere selezionatao un valore vuoto : a meno che
		// non sia mandatory il campo
		if ( optionList != null && !( isMandatory && optionList.size()==1 ) ) {
			try {
	            // Inizializza l'elenco dei valori della combo
				SourceBean blankSelection = new SourceBean("OPTION");
				blankSelection.setAttribute("DISPLAY", "");
				blankSelection.setAttribute("VALUE", "");
				optionList.add(0, blankSelection);
			} catch (SourceBeanException ex) {
				TracerSingleton.log(
					"Spago",
					4,
					"AbstractStandardTag::loadOptionValuesList:: Errore nella costruzione del bean vuoto:"
					+ ex.getMessage());
			}
		} 

			// Crea lo stream HTML della combo.
        if (readOnly.length() == 0)
        {
            // readOnly must be non-null. Only an empty string renders an editable select.
            html += "<select id=\"" + name + "\" class=\"combobox\" tabindex=\"0\"" + " style=\"width:100%\" size=\"1\" " + "name=\"" + name + "\"";

            if ((selectAction == null) || (selectAction.trim().length() == 0))
            {
                selectAction = "";
            }

            // onchange is always emitted with ";" appended. For example "doX()" becomes
            // onchange="doX();".
            html += " onchange=\"" + selectAction + ";" + "\">";
        }
        
        boolean trovato = false;
        
		for (int i = 0; ((optionList != null) && (i < optionList.size())); i++) {

			SourceBean option = (SourceBean) optionList.get(i);

            // Solo il primo valore vuoto viene mostrato.
            if(option.getAttribute("value").toString().trim().length() == 0)
            {
            	// Only the first blank option is rendered, so a blank row coming from the data
            	// source does not duplicate the one added above.
            	if (!trovato) trovato  = true;
                else continue;
            }
            
            if (readOnly.length() == 0)
                html += "<option " ;
            
            // value must be non-null here.
            String trimmedValue = value.trim();
			// riconoscimento caso speciale di combo mandatory con un solo valore:
			// l'unico valore viene selezionato
			if ( isMandatory && optionList.size()==1 ) {
    			if (readOnly.length() == 0)
                    html += "selected=\"selected\" " ;
                else
                    desc = option.getAttribute("display").toString();
			} else {
				// An option is selected when the trimmed value equals either its value or its
				// display, so more than one option can be marked selected.
				if ( trimmedValue.equals( option.getAttribute("value").toString().trim() ) ||
					 trimmedValue.equals( option.getAttribute("display").toString().trim() ) ) {
                    if (readOnly.length() == 0)
                        html += "selected=\"selected\" " ;
                    else
                        desc = option.getAttribute("display").toString();
				}
			}

            if (readOnly.length() == 0)
            {
                html += "value = \"" + encodeAttribute(option.getAttribute("value").toString()) + "\">";
    
                // The displayed text is trimmed and upper-cased. The submitted value is not.
                html += encodeAttribute(option.getAttribute("display").toString().trim().toUpperCase());
    
                html += "</option>";
            }
		}

		if (readOnly.length() == 0)
            html += "</select>";
        else
        {
            // In read-only mode a non-null description passed by the caller replaces the
            // description found among the options.
            if(descFromDecorator!=null){
                desc= descFromDecorator;
            }
            // The hidden input carries the real value under the field name. The visible text has
            // the suffix "_descReadonly", for example "CITY_descReadonly".
            html += "<input type=\"hidden\" name=\"" + name + "\" value=\"" + encodeAttribute(value) + "\">";
            html += "<input readonly type=\"text\" name=\"" + name + "_descReadonly" + "\" value=\"" + encodeAttribute(desc) + "\">";
        }

        return html;
	}

	/**
	 * Codifica un testo per l'inserimento in un attributo <i>HTML</i>.
	 */
	private static String encodeAttribute(String text) {
		// Null stays null. For example a<"b"> becomes a&lt;&quot;b&quot;&gt;.
		if (text == null) {
			return null;
		}
		StringBuffer out = new StringBuffer(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
				case '&': out.append("&amp;"); break;
				case '<': out.append("&lt;"); break;
				case '>': out.append("&gt;"); break;
				case '"': out.append("&quot;"); break;
				case '\'': out.append("&#39;"); break;
				default: out.append(c);
			}
		}
		return out.toString();
	}

	/**
	 * Ritorna la lista dei valori di default da caricare nella <i>combo</i>.
	 * </p>
	 * 
	 * @param optionList
	 *            Valori aggiuntivi caricati nella combo.
	 * 
	 * @param query
	 *            Azione per la selezione dei valori contenuti nella combo.
	 * 
	 * @param pool
	 *            Pool di connessioni caricato nel system.xml.
	 * 
	 * @param module
	 *            Modulo contenente la lista delle corrispondenze nella combo.
	 * 
	 * @return Lista dei valori.
	 */
	private List loadOptionValuesList(List optionList, String pool, SourceBean query,
									  SourceBean module, String decoratorName) {
		// The sources are applied in order. A query result replaces the decorator rows, module
		// rows are prepended to whatever list exists, and optionList is used only when every
		// source yielded nothing.
		List rowsList = null;
		
		if (decoratorName != null){
			try {
		        AbstractDecorator decorator = DecoratorFactory.getInstance().getDecorator(decoratorName, _requestContainer);
		        rowsList= decorator.optionList();		        
		        
			} catch (Exception e) {
				TracerSingleton.log("Spago", 4, "AbstractStandardTag::loadOptionValueList::Error", e);
			    
			}
		}

		// Legge i dati dal database.
		if (query != null) {
			// Any non-null query result replaces the decorator rows.
			SourceBean rowsSourceBean = (SourceBean) QueryExecutor.executeQuery(
					_requestContainer, _responseContainer, pool, query,
					"SELECT");

			if (rowsSourceBean != null) {
				rowsList = rowsSourceBean.getAttributeAsList("ROW");
			}
		}

		// Legge i dati dal modulo di combo associato.
		if (module != null) {
			try {

				// The first COLUMN gives the display and the second the value. Fewer than two
				// columns throw IndexOutOfBoundsException, which this catch does not handle.
				List<SourceBean> columnList = module.getAttributeAsList("CONFIG.COLUMNS.COLUMN");
				String displayColumnName = (String) columnList.get(0).getAttribute("NAME");
				String valueColumnName = (String) columnList.get(1).getAttribute("NAME");
				String moduleName = (String) module.getAttribute("NAME");
				List daoRows = _responseContainer.getServiceResponse().
					getAttributeAsList(moduleName + ".PAGED_LIST.ROWS.ROW");

				// Inizializza l'elenco dei valori della combo.
				for ( int i=0; i<daoRows.size(); i++ ) {

					SourceBean row = (SourceBean)daoRows.get(i);

					SourceBean newSelection = new SourceBean("OPTION");
					// Concatenating with "" turns a missing column into the text "null".
					newSelection.setAttribute("DISPLAY", row.getAttribute(displayColumnName) + "");
					newSelection.setAttribute("VALUE", row.getAttribute(valueColumnName) + "");

					if (rowsList == null) {
						rowsList = new ArrayList();
					}

					// Each row is inserted at index 0, so module rows appear in reverse order
					// ahead of any earlier rows.
					rowsList.add(0, newSelection);
				}

			} catch (SourceBeanException ex) {
				TracerSingleton.log(
						"Spago",
						4,
						"AbstractStandardTag::loadOptionValuesList:: Errore nella costruzione del bean dal modulo:"
								+ ex.getMessage());
			}
		}

		return (rowsList != null) ? rowsList : optionList;
	}

	/**
	 * Ritorna se la request &egrave; una lookup.
	 * </p>
	 * 
	 * @return <code>TRUE</code> request &egrave; di tipo lookup, <code>
	 *         FALSE</code> altrimenti.
	 */
	protected boolean isLookupAction() {
		// Determina se la request e' in modalita' <i>lookup</i>.
		String showLookup = null;
		boolean lookupAction = false;
		showLookup = (String) _serviceRequest.getAttribute("SHOWLOOKUP");
		// Lookup mode needs SHOWLOOKUP equal to "TRUE" in any case.
		if ((showLookup != null) && showLookup.equalsIgnoreCase("TRUE")) {
			lookupAction = true;
		}
		return lookupAction;
	}

	/**
	 * Ritorna se la request &egrave; di un <code>ACTION</code> oppure di un
	 * <code>MODULE</code>.
	 * </p>
	 * 
	 * @return Azione da effettuare sul <code>BACK</code>.
	 */
	protected String getRequestType() {
		// Ritorna il tipo di servizio richiesto.
		String requestType = "ACTION";
		// Any non-null action name, even an empty one, reports ACTION.
		if (_actionName == null) {
			requestType = "MODULE";
		}
		return requestType;
	}

	/**
	 * Crea un parametro generico.
	 * </p>
	 * 
	 * @param scope
	 *            Scope di riferimento.
	 * 
	 * @param name
	 *            Nome del parametro.
	 * 
	 * @param value
	 *            Valore del parametro.
	 * 
	 * @param type
	 *            Tipo del parametro.
	 * 
	 * @return Il bean del nuovo parametro.
	 * 
	 * @exception SourceBeanException
	 *                Errore generico del bean.
	 */
	protected SourceBean makeParameter(String scope, String name, String value, String type)
			throws SourceBeanException {
		SourceBean parameter = new SourceBean("PARAMETER");
		parameter.setAttribute("NAME", name);
		parameter.setAttribute("TYPE", type);
		// A null scope is stored as "".
		parameter.setAttribute("SCOPE", (scope == null) ? "" : scope);
		parameter.setAttribute("VALUE", value);
		return parameter;
	}

	/**
	 * Imposta la form di riferimento per il tag.
	 * 
	 * @param formName Nome della form da impostare.
	 * 
	 */
	public void setForm(String formName) {
		 // A null form name keeps the current form, which defaults to "f1".
		 if (formName != null) {
             this._form = formName;
         }
	}

	public String getResourcePath() {
		// The path is cached after the first hit. While RESOURCES or rootPath is missing it stays
		// null and is looked up again.
		if (_resourcePath == null) {
			SourceBean resources = (SourceBean)_requestContainer.getAttribute("RESOURCES");
			if (resources != null)_resourcePath= (String)resources.getAttribute("rootPath");
		}
		return _resourcePath;
	}
	
}
