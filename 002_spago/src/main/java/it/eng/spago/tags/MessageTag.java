package it.eng.spago.tags;

import it.eng.spago.message.MessageBundle;
import it.eng.spago.tracing.TracerSingleton;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * MessageTag: Permette di istanziare i messaggi Spago nei jsp attraverso un
 * tag
 * 
 * Si richiama la classe MessageBundle, definita nel package it.eng.spago.message.
 */

public class MessageTag extends TagSupport {

	private static final long serialVersionUID = 1L;

	/**
	 * Inizializzazione della classe
	 */
	public MessageTag() {
	}

	/**
	 * Chiavi per l'accesso al bundle
	 */
	private String _code = null;
	private String _bundle = null;

	/**
	 * Scrive sulla pagina il messaggio corrispondente al codice
	 * 
	 * @throws JspException
	 */
	public int doStartTag() throws JspException {
		TracerSingleton.log("Spago", 0, "MessageTag::doStartTag:: invocato");

		String message = null;

		// If a bundle is named, the code is looked up in that bundle; otherwise the default lookup
		// is used.
		if (_bundle != null) {
			message = MessageBundle.getMessage(_code, _bundle);
		} else {
			message = MessageBundle.getMessage(_code);
		}

		StringBuffer htmlStream = new StringBuffer();

		// If the lookup returns null, the page shows the text "null".
		htmlStream.append(message);

		// Write failures are logged and turned into a JspException, which drops the original
		// exception.
		try {
			// stampo sul browser ...
			pageContext.getOut().print(htmlStream);
		} catch (Exception ex) {
			TracerSingleton.log("Spago", 4, "MessageTag::doStartTag:: Impossibile inviare lo stream");
			throw new JspException("Impossibile inviare lo stream");
		}

		// end tag.
		return SKIP_BODY;

	}

	/**
	 * Setta l'attributo Code
	 */
	public void setCode(String code) {
		TracerSingleton.log("Spago", 5, "MessageTag::setCode: code [" + code + "]");
		_code = code;
	}

	/**
	 * Get l'attributo Code
	 */
	public String getCode() {
		return _code;
	}

	/**
	 * Setta l'attributo Bundle
	 */
	public void setBundle(String bundle) {
		TracerSingleton.log("Spago", 5, "MessageTag::setBundle: bundle [" + bundle + "]");
		_bundle = bundle;
	}

	/**
	 * Get l'attributo Bundle
	 */
	public String getBundlde() {
		return _bundle;
	}

	public int doEndTag() throws JspException {
		TracerSingleton.log("Spago", 0, "MessageTag::doEndTag:: invocato");
		return super.doEndTag();
	}

}
