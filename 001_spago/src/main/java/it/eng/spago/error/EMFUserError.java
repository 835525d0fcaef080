package it.eng.spago.error;

import it.eng.spago.message.MessageBundle;

/**
 * Errore per l'utente: il codice e' la chiave del suo testo nel message bundle; un codice che il
 * bundle non conosce e' mostrato cosi' com'e'.
 */
public class EMFUserError extends EMFAbstractError {

	private static final long serialVersionUID = 1L;

	private String _code;

	public EMFUserError(String severity, int code) {
		// A numeric code becomes its decimal string, so 123 and "123" look up the same key.
		this(severity, String.valueOf(code));
	}

	public EMFUserError(String severity, String code) {
		super(severity, code, null);
		_code = code;
	}

	@Override
	public String getDescription() {
		// Resolved on each call, using the locale of the request bound to the current thread.
		return MessageBundle.getMessage(_code);
	}
}
