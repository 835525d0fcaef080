package it.eng.spago.cms.operations;

/**
 * Ricerca dei nodi con una query nel linguaggio indicato (es. "xpath").
 */
public class SearchOperation {

	/**
	 * Passed unchanged to the JCR query manager. A null or unknown language fails only when the
	 * operation runs.
	 */
	private String language = null;

	private String query = null;

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getQuery() {
		return query;
	}

	public void setQuery(String query) {
		this.query = query;
	}

}
