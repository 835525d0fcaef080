package it.eng.spago.base;

import java.io.Serializable;

/**
 * Valore nullo (per esempio una colonna SQL NULL) dove un null non si puo' conservare.
 */
public class NullValue implements Serializable {

	/**
	 * No fields and no equals override, so two instances are never equal.
	 */
	private static final long serialVersionUID = 1L;
}
