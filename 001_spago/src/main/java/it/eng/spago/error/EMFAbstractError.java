package it.eng.spago.error;

/**
 * Errore raccolto da un EMFErrorHandler, con la sua gravita' (INFORMATION, WARNING, ERROR).
 */
public abstract class EMFAbstractError extends Exception {

	private static final long serialVersionUID = 1L;

	private String _severity;

	/**
	 * severity should be INFORMATION, WARNING or ERROR. EMFErrorHandler ranks any other value
	 * below every known level.
	 */
	protected EMFAbstractError(String severity, String message, Exception cause) {
		super(message, cause);
		_severity = severity;
	}

	public String getSeverity() {
		return _severity;
	}

	public abstract String getDescription();
}
