/*
 * Prints one attribute, named by the id attribute, from the Spago service request or service
 * response. The scope attribute decides which container is searched first; the other one is the
 * fallback. A missing container is only logged and treated as holding nothing. The value found is
 * HTML-escaped before it is written, and the tag never evaluates its body.
 */
package it.eng.spago.tags;

import it.eng.spago.base.RequestContainer;
import it.eng.spago.base.RequestContainerAccess;
import it.eng.spago.base.ResponseContainer;
import it.eng.spago.base.ResponseContainerAccess;
import it.eng.spago.tracing.TracerSingleton;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * ReloadFieldTag: scrive sulla pagina il valore di un campo della service
 * request o della service response
 * 
 */

public class ReloadFieldTag extends TagSupport {

	private static final long serialVersionUID = 1L;

	/**
	 * Inizializzazione della classe
	 */
	public ReloadFieldTag() {
	}

	private String _id = null;

	/**
	 * Defaults to searching the request first; setting it to null behaves the same way.
	 */
	private String _scope = "SERVICE_REQUEST";

	/**
	 * Scrive sulla pagina il valore del campo, cercandolo prima nello scope
	 * indicato e poi nell'altro
	 * 
	 * @throws JspException
	 */
	public int doStartTag() throws JspException {
		TracerSingleton.log("Spago", 5, "ReloadFieldTag::doStartTag:: invocato");
		HttpServletRequest httpRequest = (HttpServletRequest) pageContext.getRequest();

		// get info for generate page.
		RequestContainer requestContainer = RequestContainerAccess.getRequestContainer(httpRequest);
		ResponseContainer responseContainer = ResponseContainerAccess.getResponseContainer(httpRequest);

		if (requestContainer == null) {
			TracerSingleton.log("Spago", 1, "ReloadFieldTag::doStartTag:: requestContainer nullo");
		}
		if (responseContainer == null) {
			TracerSingleton.log("Spago", 1, "ReloadFieldTag::doStartTag:: responseContainer nullo");
		}

		String __value = "";

		// For SERVICE_REQUEST or null, the request is tried first and the response second. An
		// absent value in both becomes an empty string.
		if (_scope == null || _scope.equalsIgnoreCase("SERVICE_REQUEST")) {
			__value = (String) (requestContainer == null ? null : requestContainer.getServiceRequest().getAttribute(_id));
			if (__value == null) {
				__value = (String) (responseContainer == null ? null : responseContainer.getServiceResponse().getAttribute(_id));
				if (__value == null) {
					__value = "";
				}
			}
		} else if (_scope.equalsIgnoreCase("SERVICE_RESPONSE")) {
			__value = (String) (responseContainer == null ? null : responseContainer.getServiceResponse().getAttribute(_id));
			if (__value == null) {
				__value = (String) (requestContainer == null ? null : requestContainer.getServiceRequest().getAttribute(_id));
				if (__value == null) {
					__value = "";
				}
			}

		}
		if (__value == null) {
			__value = "";
		}
		StringBuffer _htmlStream = new StringBuffer();
		// Escaping here keeps a request value from injecting markup: for example, a"<b becomes
		// a&quot;&lt;b.
		_htmlStream.append(escapeHtml(__value));
		try {
			// stampo sul browser ...
			pageContext.getOut().print(_htmlStream);
		} catch (Exception ex) {
			TracerSingleton.log("Spago", 4, "ReloadFieldTag::doStartTag:: Impossibile inviare lo stream");
			throw new JspException("Impossibile inviare lo stream");
		}

		// end tag.
		return SKIP_BODY;

	}

	public void setId(String id) {
		_id = id;
	}

	public void setScope(String scope) {
		_scope = scope;
	}

	public int doEndTag() throws JspException {
		TracerSingleton.log("Spago", 5, "ReloadFieldTag::doEndTag:: invocato");
		return super.doEndTag();
	}

	/**
	 * Codifica i caratteri speciali per l'uso nel testo o in un attributo html.
	 */
	private static String escapeHtml(String text) {
		// The ampersand is replaced first, so the entities added by the later replacements are not
		// escaped a second time.
		return text.replace("&", "&amp;").replace("\"", "&quot;").replace("'", "&#39;").replace("<", "&lt;").replace(">", "&gt;");
	}

}
