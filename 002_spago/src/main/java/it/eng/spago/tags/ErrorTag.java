package it.eng.spago.tags;

import it.eng.spago.base.ResponseContainer;
import it.eng.spago.base.ResponseContainerAccess;
import it.eng.spago.error.EMFAbstractError;
import it.eng.spago.error.EMFErrorHandler;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * ErrorTag: base dei tag che mostrano i messaggi raccolti nell'EMFErrorHandler
 * della response.
 */
public class ErrorTag extends TagSupport {

	private static final long serialVersionUID = 1L;

	/** Gestore degli errori della response corrente. */
	protected EMFErrorHandler _engErrorHandler = null;

	/**
	 * Recupera il gestore degli errori dal ResponseContainer della richiesta.
	 */
	protected int initTag() throws JspException {
		// Without a ResponseContainer the handler stays null, which getInformationMessage renders
		// as "".
		ResponseContainer responseContainer = ResponseContainerAccess.getResponseContainer((HttpServletRequest) pageContext.getRequest());
		_engErrorHandler = (responseContainer == null) ? null : responseContainer.getErrorHandler();
		return SKIP_BODY;
	}

	/**
	 * Ritorna i messaggi del gestore, uno per riga, ciascuno con la classe css
	 * della sua severita' (information, warning, error); "" se non ve ne sono.
	 */
	public String getInformationMessage(EMFErrorHandler errorHandler) {
		if ((errorHandler == null) || errorHandler.getErrors().isEmpty())
			return "";
		StringBuffer html = new StringBuffer("<div class=\"messages\">\n");
		for (EMFAbstractError error : errorHandler.getErrors()) {
			String text = String.valueOf(error.getDescription());
			// "&" is replaced first so the entities added by the later replacements are not
			// escaped a second time; a null description prints as "null".
			text = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
			// The severity text, lowercased, becomes the css class, e.g. severity ERROR gives
			// class "error".
			html.append("<p class=\"" + String.valueOf(error.getSeverity()).toLowerCase() + "\">" + text + "</p>\n");
		}
		html.append("</div>\n");
		return html.toString();
	}
}
