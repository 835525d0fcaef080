package it.eng.spago.message;

import it.eng.spago.base.RequestContainer;
import it.eng.spago.base.SessionContainer;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Testi dei messaggi, dai bundle messages[_lingua[_PAESE]].properties del classpath. Lingua e paese
 * sono AF_LANGUAGE e AF_COUNTRY del contenitore permanente; un codice sconosciuto torna com'e'.
 */
public class MessageBundle {

	private static final String DEFAULT_BUNDLE = "messages";

	public static String getMessage(String code) {
		return getMessage(code, DEFAULT_BUNDLE);
	}

	public static String getMessage(String code, String bundle) {
		// A null code gives an empty text rather than an exception.
		if (code == null)
			return "";
		try {
			// The no-fallback control never falls back to the JVM default locale. Lookup goes from
			// the exact locale to its parents, down to messages.properties, and reads .properties
			// files only.
			ResourceBundle resourceBundle = ResourceBundle.getBundle(bundle == null ? DEFAULT_BUNDLE : bundle,
					getLocale(), Thread.currentThread().getContextClassLoader(),
					ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_PROPERTIES));
			return resourceBundle.getString(code);
		} catch (MissingResourceException e) {
			// A missing bundle and a missing key both return the code itself.
			return code;
		}
	}

	private static Locale getLocale() {
		RequestContainer requestContainer = RequestContainer.getRequestContainer();
		SessionContainer session = requestContainer == null ? null : requestContainer.getSessionContainer();
		// Outside a request, or without a session, the base bundle is used.
		if (session == null)
			return Locale.ROOT;
		String language = (String) session.getPermanentContainer().getAttribute("AF_LANGUAGE");
		String country = (String) session.getPermanentContainer().getAttribute("AF_COUNTRY");
		if (language == null)
			return Locale.ROOT;
		// A country without a language is ignored. A missing country gives a language-only locale.
		return new Locale(language, country == null ? "" : country);
	}
}
