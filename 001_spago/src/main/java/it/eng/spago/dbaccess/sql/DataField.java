package it.eng.spago.dbaccess.sql;

/**
 * Un parametro di uno statement: tipo SQL (java.sql.Types) e valore.
 */
public class DataField {

	/**
	 * Both fields are final with no setters; the value object is held as given, not copied.
	 */
	private final int _sqlType;
	private final Object _value;

	public DataField(int sqlType, Object value) {
		_sqlType = sqlType;
		_value = value;
	}

	public int getSqlType() {
		return _sqlType;
	}

	public Object getValue() {
		return _value;
	}
}
