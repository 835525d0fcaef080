package it.eng.spago.dispatching.action;

/**
 * Action richiesta non configurata o non istanziabile.
 */
public class ActionException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Wraps whatever failed while resolving, loading or initialising the action.
	 */
	public ActionException(String message, Throwable cause) {
		super(message, cause);
	}
}
