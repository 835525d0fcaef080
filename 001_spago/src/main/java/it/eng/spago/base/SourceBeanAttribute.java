package it.eng.spago.base;

import java.io.Serializable;

/**
 * Coppia chiave/valore contenuta in un SourceBean.
 */
public class SourceBeanAttribute implements Serializable {

	private static final long serialVersionUID = 1L;

	private String _key;
	private Object _value;

	SourceBeanAttribute(String key, Object value) {
		_key = key;
		_value = value;
	}

	public String getKey() {
		return _key;
	}

	public void setKey(String key) throws SourceBeanException {
		if (key == null)
			throw new SourceBeanException("SourceBeanAttribute::setKey: chiave nulla");
		_key = key;
	}

	public Object getValue() {
		return _value;
	}
}
