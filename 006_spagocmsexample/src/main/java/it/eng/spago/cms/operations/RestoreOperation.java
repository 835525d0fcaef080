package it.eng.spago.cms.operations;

import it.eng.spago.cms.exceptions.BuildOperationException;
import it.eng.spago.cms.util.Path;

/**
 * Rende corrente una versione precedente di un nodo.
 */
public class RestoreOperation {

	private String path;

	private String version;

	/**
	 * The version is checked first, so a missing version is reported even when the path is also
	 * invalid.
	 */
	public RestoreOperation(String path, String version) throws BuildOperationException {
		if (version == null)
			throw new BuildOperationException("Version missing");
		this.path = Path.create(path).getAbsPathStr();
		this.version = version;
	}

	public String getPath() {
		return path;
	}

	public String getVersion() {
		return version;
	}

}
