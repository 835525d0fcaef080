package it.eng.spago.daogen.filler;

import it.eng.spago.base.RequestContainer;
import it.eng.spago.base.ResponseContainer;
import it.eng.spago.base.SourceBean;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import unnamed.ServletException;

/**
 * Base for template fillers: reads a template by URL and replaces each key of _variablesMap found
 * in the text with its mapped value.
 */
public abstract class AbstractFiller implements Serializable {
	private static final long serialVersionUID = 1L;
	private String _templatePath;

	/**
	 * Keys are the literal placeholder strings searched in the template, values their
	 * replacements.
	 */
	protected HashMap<String, String> _variablesMap;
	protected RequestContainer _requestContainer;
	protected SourceBean _serviceRequest;
	protected SourceBean _serviceResponse;
	protected SourceBean _content;

	public AbstractFiller(HashMap startMap, RequestContainer requestContainer,
			ResponseContainer responseContainer) {
		// Templates are always resolved against this base location, so every filler reads from the
		// same place.
		this._templatePath = Config.DT_TPL_LOCATION_URI;
		this._variablesMap = new HashMap<String, String>();
		this._requestContainer = requestContainer;
	}

	public StringBuffer service(String templateName, SourceBean step)
			throws ServletException, IOException {
		StringBuffer templateFile = this.readTemplateFile(templateName);
		// HashMap order is unspecified, so if one value contains another key, whether that key is
		// then replaced depends on iteration order.
		Set<String> setMappe = this._variablesMap.keySet();
		Iterator<String> itMappe = setMappe.iterator();

		while (itMappe.hasNext()) {
			String tplkey = itMappe.next();
			String mapKey = tplkey;
			String mapValue = this._variablesMap.get(mapKey);

			// Keys mapped to null are skipped and their placeholders stay in the output.
			if (mapValue != null) {
				// TODO Capire importanza del metodo. non substiusce!
				mapValue = this.replaceMatches(mapValue);
				this.replaceToken(templateFile, tplkey, mapValue);
			}
		}

		return templateFile;
	}

	/**
	 * Punto di estensione per le sostituzioni sul valore;
	 * di default restituisce il valore invariato.
	 */
	protected String replaceMatches(String source) {
		return source;
	}
	
	/**
	 * Always returns null.
	 */
	protected SourceBean getRowsAtIndex(int index) {
		SourceBean row = null;
		return (SourceBean)row;
	}
	
	/**
	 * Sostituisce nel template il segnaposto con il nuovo valore
	 * e restituisce il numero di sostituzioni effettuate.
	 */
	protected int replaceToken(StringBuffer templateFile, String tplkey, String newString) throws IOException {
		int tokenLength = tplkey.length();
		String newJSPTemplate = null;
		int tokenInitPos, tokenEndPos = 0;
		int totalNumberOfTokenReplacements = 0;

		boolean quit = false;		
		// Search starts at the beginning of the buffer; -1 means the placeholder is absent and
		// nothing is replaced.
		tokenInitPos = templateFile.indexOf(tplkey);

		if (tokenInitPos == -1) {
			quit = true;
		}

		newJSPTemplate = newString;

		if (newJSPTemplate != null) {
			tokenEndPos = tokenInitPos + newJSPTemplate.length();
			quit = true;
		}

		do {
			if (tokenInitPos != -1 && newJSPTemplate != null) {
				totalNumberOfTokenReplacements++;

				templateFile.replace(tokenInitPos, tokenInitPos
						+ tokenLength, newJSPTemplate);

				// Searching from tokenEndPos keeps the search from rescanning text already
				// handled.
				tokenInitPos = templateFile.indexOf(tplkey, tokenEndPos);
				tokenEndPos = tokenInitPos + tokenLength;
			} else {
				quit = true;
			}
		} while (!quit);

		return totalNumberOfTokenReplacements;
	}
	
	protected StringBuffer readTemplateFile(String nomeTemplate)
			throws IOException {
		StringBuffer templateFile = null;
		templateFile = new StringBuffer(2048);
		URL HTMLTemplatePath = null;
		// The name is appended with no separator, so the base location must end with one.
		HTMLTemplatePath = new URL(this._templatePath + nomeTemplate);
		URLConnection temp = HTMLTemplatePath.openConnection();
		// Bytes are decoded with the platform default charset.
		BufferedReader in = new BufferedReader(new InputStreamReader(temp.getInputStream()));
		try {
			String newLine = null;
			while ((newLine = in.readLine()) != null) {
				// readLine drops line terminators, so lines are joined with no newline: "a\nb"
				// becomes "ab".
				templateFile.append(newLine);
				newLine = null;
			}
		} finally {
			in.close();
		}
		return templateFile;
	}

}
