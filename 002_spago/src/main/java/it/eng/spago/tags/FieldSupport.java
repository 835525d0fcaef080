package it.eng.spago.tags;

import it.eng.spago.base.SourceBean;

import java.util.List;

/**
 * Campo di un dettaglio, con quanto serve a disegnarlo come combo.
 */
public interface FieldSupport {

	String getFieldName();

	/** Valore corrente del campo (mai null). */
	String getFieldValue();

	/** Descrizione del valore fornita dal decoratore (puo' essere null). */
	String getFieldDescription();

	String getSelectAction();

	/** Valori OPTION (VALUE, DISPLAY) configurati, in una lista modificabile. */
	List getListValue();

	SourceBean getComboQuery();

	/** Definizione del modulo (NAME, CONFIG.COLUMNS.COLUMN) che fornisce i valori. */
	SourceBean getComboModule();

	boolean isMandatory();

	String getDecoratorName();
}
