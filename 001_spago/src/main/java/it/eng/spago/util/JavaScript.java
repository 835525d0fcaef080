package it.eng.spago.util;

/**
 * Utilita' per i testi inseriti nel codice JavaScript delle pagine.
 */
public class JavaScript {

	/**
	 * Codifica un testo come la escape() di JavaScript (anche '+'): lettere,
	 * cifre e @*_-./ restano, gli altri caratteri diventano %XX o %uXXXX. Il
	 * risultato si puo' porre in una stringa JavaScript, in un attributo HTML e
	 * in una query string.
	 */
	public static String escape(String text) {
		if (text == null)
			return null;
		// Sized for the common case; every escaped character makes the result longer.
		StringBuffer out = new StringBuffer(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// Examples: a space becomes %20, '+' becomes %2B, U+00E9 becomes %E9 and U+20AC
			// becomes %u20AC.
			if (((c >= 'A') && (c <= 'Z')) || ((c >= 'a') && (c <= 'z')) || ((c >= '0') && (c <= '9')) || ("@*_-./".indexOf(c) >= 0))
				out.append(c);
			else if (c < 256)
				out.append(String.format("%%%02X", Integer.valueOf(c)));
			else
				out.append(String.format("%%u%04X", Integer.valueOf(c)));
		}
		return out.toString();
	}
}
