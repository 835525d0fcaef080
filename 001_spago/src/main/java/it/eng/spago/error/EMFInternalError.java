package it.eng.spago.error;

/**
 * Errore interno del framework o dell'applicazione, con l'eccezione che l'ha causato.
 */
public class EMFInternalError extends EMFAbstractError {

	private static final long serialVersionUID = 1L;

	private Exception _nativeException;

	public EMFInternalError(String severity, String message) {
		this(severity, message, null);
	}

	public EMFInternalError(String severity, Exception nativeException) {
		// The message is the exception's toString, or "null" when nativeException is null.
		this(severity, String.valueOf(nativeException), nativeException);
	}

	public EMFInternalError(String severity, String message, Exception nativeException) {
		super(severity, message, nativeException);
		_nativeException = nativeException;
	}

	/**
	 * The same object as the cause passed to the superclass.
	 */
	public Exception getNativeException() {
		return _nativeException;
	}

	@Override
	public String getDescription() {
		return getMessage();
	}
}
