package it.eng.spago.error;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Raccoglie gli errori di una richiesta.
 */
public class EMFErrorHandler implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final List<String> SEVERITIES = Arrays.asList("INFORMATION", "WARNING", "ERROR");

	private List<EMFAbstractError> _errors = new ArrayList<EMFAbstractError>();

	public void addError(EMFAbstractError error) {
		_errors.add(error);
	}

	/**
	 * Vero se non c'e' alcun errore della gravita' data o di una maggiore.
	 */
	public boolean isOKBySeverity(String severity) {
		// An unknown threshold gives -1, so any error makes the result false. With only a WARNING
		// present, "ERROR" is true and "WARNING" is false.
		int threshold = SEVERITIES.indexOf(severity.toUpperCase());
		for (EMFAbstractError error : _errors)
			if (SEVERITIES.indexOf(String.valueOf(error.getSeverity()).toUpperCase()) >= threshold)
				return false;
		return true;
	}

	public void clear() {
		_errors.clear();
	}

	public List<EMFAbstractError> getErrors() {
		// A copy: changing it does not alter the collected errors.
		return new ArrayList<EMFAbstractError>(_errors);
	}
}
