package it.eng.spago.cms.exceptions;

/**
 * Errore nella costruzione di un'operazione del CMS (parametri non validi, es. un path errato).
 */
public class BuildOperationException extends Exception {

	/**
	 * Raised while an operation is being built, before the repository is touched.
	 */
	public BuildOperationException(String message) {
		super(message);
	}

}
