package it.eng.spagoexample.tags;

import it.eng.spago.security.IEngUserProfile;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

/**
 * Profilo dell'utente dell'esempio: ha pieni diritti sulle pagine elencate.
 */
public class ExampleProfile implements IEngUserProfile, Serializable {

	private static final long serialVersionUID = 1L;

	private final List<String> _superPages;

	/**
	 * Split on "," with no trimming, so "A, B" keeps " B" with its space; null throws.
	 */
	public ExampleProfile(String superPages) {
		_superPages = Arrays.asList(superPages.split(","));
	}

	public boolean isSuperRole(String pageName) {
		return _superPages.contains(pageName);
	}
}
