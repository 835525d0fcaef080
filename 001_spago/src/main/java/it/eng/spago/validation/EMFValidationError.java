package it.eng.spago.validation;

import it.eng.spago.error.EMFUserError;

import java.util.List;

/**
 * Errore di validazione di un campo; i parametri completano il testo del codice.
 */
public class EMFValidationError extends EMFUserError {

	private static final long serialVersionUID = 1L;

	private String _fieldName;
	private List<?> _params;

	public EMFValidationError(String severity, String fieldName, String code, List<?> params) {
		super(severity, code);
		_fieldName = fieldName;
		_params = params;
	}

	@Override
	public String getDescription() {
		// Example: field QTY with params [1, 10] gives "QTY: <code text> [1, 10]". Null params add
		// nothing.
		return _fieldName + ": " + super.getDescription() + (_params == null ? "" : " " + _params);
	}
}
