package it.eng.spago.cms.operations;

import it.eng.spago.cms.exceptions.BuildOperationException;
import it.eng.spago.cms.util.Path;

/**
 * Cancella un nodo (con i suoi figli) oppure, se e' data una versione, solo quella versione.
 */
public class DeleteOperation {

	private String path = null;

	private String version = null;

	public DeleteOperation() {
	}

	/**
	 * This constructor requires a version. Deleting a whole node goes through the empty
	 * constructor and setPath, which leaves version null.
	 */
	public DeleteOperation(String path, String version) throws BuildOperationException {
		setPath(path);
		if (version == null)
			throw new BuildOperationException("Version missing");
		this.version = version;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) throws BuildOperationException {
		// Stores the normalised path. An invalid path throws and the field keeps its previous
		// value.
		this.path = Path.create(path).getAbsPathStr();
	}

	public String getVersion() {
		return version;
	}

}
