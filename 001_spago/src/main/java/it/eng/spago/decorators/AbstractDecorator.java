package it.eng.spago.decorators;

import java.util.List;

/**
 * Decoratore di un valore: ne produce il testo HTML da mostrare nelle liste e
 * nei filtri, la classe css della cella e, eventualmente, i valori di una
 * combo.
 */
public abstract class AbstractDecorator {

	/**
	 * Ritorna il testo HTML del valore (null diventa la stringa vuota).
	 */
	public abstract String decorate(Object value);

	/**
	 * Classe css della cella di una lista che mostra il valore.
	 */
	public abstract String getCssClass4List();

	/**
	 * Valori della combo (SourceBean OPTION con VALUE e DISPLAY) in una lista
	 * nuova e modificabile; null se il decoratore non ne fornisce.
	 */
	public List optionList() {
		// Default for decorators without a combo, so callers must handle null, not an empty list.
		return null;
	}
}
