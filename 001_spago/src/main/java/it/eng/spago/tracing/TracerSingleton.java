package it.eng.spago.tracing;

/**
 * Traccia del framework su standard error: sono scritti gli avvertimenti (livello 3) e gli errori
 * (livello 4); con la proprieta' di sistema spago.trace=all anche il resto.
 */
public class TracerSingleton {

	private static boolean isTraced(int level) {
		// Levels 3 and 4 are always written. Any other level is written only when spago.trace is
		// exactly "all".
		return level == 3 || level == 4 || "all".equals(System.getProperty("spago.trace"));
	}

	public static void log(String component, int level, String message) {
		if (isTraced(level))
			System.err.println("[" + component + "][" + level + "] " + message);
	}

	public static void log(String component, int level, String message, Throwable exception) {
		if (isTraced(level)) {
			// The stack trace follows the same header line, and only for traced levels.
			log(component, level, message);
			if (exception != null)
				exception.printStackTrace();
		}
	}

	public static void log(String component, int level, String message, Object object) {
		// A null object prints as "null". The level check is done by the delegate.
		log(component, level, message + " " + object);
	}
}
