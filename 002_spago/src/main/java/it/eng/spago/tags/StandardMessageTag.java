package it.eng.spago.tags;

import it.eng.spago.tracing.TracerSingleton;

import javax.servlet.jsp.JspException;

/**
 * StandardMessageTag: Permette di creare un messaggio informazione
 * 
 * 
 */

public class StandardMessageTag extends ErrorTag {

	private static final long serialVersionUID = 1L;

	/**
	 * Scrive sulla pagina il messaggio informativo
	 * 
	 * @throws JspException
	 */
	public int doStartTag() throws JspException {
		TracerSingleton.log("Spago", 5, "StandardMessageTag::doStartTag:: invocato");
		// The message is built from _engErrorHandler, after initTag().
		initTag();
		// Any failure in building or printing is logged and rethrown as a JspException with only
		// its message.
		try {
			// genera il messaggio con gli stili css
			String mess = getInformationMessage(_engErrorHandler);
			pageContext.getOut().print(mess);
			return SKIP_BODY;
		} catch (Exception ex) {
			TracerSingleton.log("Spago", 4, "DefaultErrorTag::doStartTag::", ex);
			throw new JspException(ex.getMessage());
		}

	}
}
