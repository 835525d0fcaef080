package it.eng.spago.cms.operations;

import it.eng.spago.cms.exceptions.BuildOperationException;
import it.eng.spago.cms.util.Path;

/**
 * Legge un nodo (o il suo stato ad una versione); i flag "true"/"false" dicono quali
 * informazioni recuperare.
 */
public class GetOperation {

	private String path = null;

	/**
	 * Null means the current state; otherwise a version name such as "1.0".
	 */
	private String version = null;

	private boolean retriveChilds = false;

	private boolean retriveContent = false;

	private boolean retriveProperties = false;

	private boolean retriveVersions = false;

	public String getPath() {
		return path;
	}

	/**
	 * Stores the normalised path; an invalid path throws.
	 */
	public void setPath(String path) throws BuildOperationException {
		this.path = Path.create(path).getAbsPathStr();
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public boolean isRetriveChildsInformation() {
		return retriveChilds;
	}

	/**
	 * Boolean.valueOf: only "true", in any case, gives true. Null or any other text gives false,
	 * and the same holds for the other flags.
	 */
	public void setRetriveChildsInformation(String flag) {
		retriveChilds = Boolean.valueOf(flag).booleanValue();
	}

	public boolean isRetriveContentInformation() {
		return retriveContent;
	}

	public void setRetriveContentInformation(String flag) {
		retriveContent = Boolean.valueOf(flag).booleanValue();
	}

	public boolean isRetrivePropertiesInformation() {
		return retriveProperties;
	}

	public void setRetrivePropertiesInformation(String flag) {
		retriveProperties = Boolean.valueOf(flag).booleanValue();
	}

	public boolean isRetriveVersionsInformation() {
		return retriveVersions;
	}

	public void setRetriveVersionsInformation(String flag) {
		retriveVersions = Boolean.valueOf(flag).booleanValue();
	}

}
