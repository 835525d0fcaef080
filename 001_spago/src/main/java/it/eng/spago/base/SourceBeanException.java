package it.eng.spago.base;

/**
 * Errore nella costruzione o nella modifica di un SourceBean.
 */
public class SourceBeanException extends Exception {

	private static final long serialVersionUID = 1L;

	public SourceBeanException(String message) {
		super(message);
	}
}
