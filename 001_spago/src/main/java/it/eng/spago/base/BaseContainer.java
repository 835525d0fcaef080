package it.eng.spago.base;

import java.io.Serializable;
import java.util.Map;
import java.util.TreeMap;

/**
 * Contenitore di attributi del framework; le chiavi non distinguono maiuscole e minuscole.
 */
public class BaseContainer implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Case-insensitive ordering makes "Key" and "KEY" one entry. A null key makes put and remove
	 * throw NullPointerException; only getAttribute checks for it.
	 */
	private Map<String, Object> _attributes = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);
	private BaseContainer _parent;

	public Object getAttribute(String key) {
		return key == null ? null : _attributes.get(key);
	}

	public void setAttribute(String key, Object value) {
		_attributes.put(key, value);
	}

	public void delAttribute(String key) {
		_attributes.remove(key);
	}

	public BaseContainer getParent() {
		return _parent;
	}
}
