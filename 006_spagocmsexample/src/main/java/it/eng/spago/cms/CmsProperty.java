package it.eng.spago.cms;

/**
 * Proprieta' utente di un nodo del CMS (salvata nel namespace appUsr del repository).
 */
public class CmsProperty {

	private String name;

	/**
	 * A single value is a one-element array.
	 */
	private String[] values;

	public CmsProperty(String name, String[] values) {
		this.name = name;
		this.values = values;
	}

	public String getName() {
		return name;
	}

	public String[] getValues() {
		return values;
	}

}
