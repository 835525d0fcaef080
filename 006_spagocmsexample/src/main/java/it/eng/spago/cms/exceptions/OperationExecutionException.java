package it.eng.spago.cms.exceptions;

/**
 * Errore nell'esecuzione di un'operazione sul repository del CMS.
 */
public class OperationExecutionException extends Exception {

	public OperationExecutionException(String message, Throwable cause) {
		// The message is the action plus the cause, e.g. "set /a: ...".
		super(message + ": " + cause, cause);
	}

}
