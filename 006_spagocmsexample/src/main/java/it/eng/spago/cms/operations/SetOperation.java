package it.eng.spago.cms.operations;

import it.eng.spago.cms.exceptions.BuildOperationException;
import it.eng.spago.cms.util.Path;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Crea un nodo (folder o file) o, se esiste gia', ne fa una nuova versione.
 */
public class SetOperation {

	private String path = null;

	/**
	 * When true, every user property of an existing node is removed before the new ones are
	 * written.
	 */
	private boolean eraseOldProperties = false;

	/** "container" oppure "content" */
	private String type = "container";

	private InputStream content = null;

	/** CmsProperty da scrivere sul nodo */
	private List properties = new ArrayList();

	public String getPath() {
		return path;
	}

	public void setPath(String path) throws BuildOperationException {
		this.path = Path.create(path).getAbsPathStr();
	}

	public boolean isEraseOldProperties() {
		return eraseOldProperties;
	}

	public void setEraseOldProperties(boolean eraseOldProperties) {
		this.eraseOldProperties = eraseOldProperties;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public InputStream getContent() {
		return content;
	}

	public void setContent(InputStream content) {
		this.content = content;
	}

	public List getProperties() {
		return properties;
	}

	/**
	 * Items must be CmsProperty; anything else fails with a ClassCastException when the operation
	 * runs.
	 */
	public void setProperties(List properties) {
		this.properties = properties;
	}

}
