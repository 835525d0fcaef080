package it.eng.spago.cms.exceptions;

/**
 * Path di un nodo del CMS non valido; e' anche un errore di costruzione delle operazioni.
 */
public class PathNotValidException extends BuildOperationException {

	public PathNotValidException(String path) {
		// path may be null; the message then ends with "null".
		super("Path not valid: " + path);
	}

}
