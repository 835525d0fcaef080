package it.eng.spago.configuration;

import it.eng.spago.base.SourceBean;

/**
 * Skeleton della configurazione.
 */
public class SkeletonsManager {

	/**
	 * Carica la configurazione e vi unisce gli skeleton; nessuno skeleton e' definito, quindi
	 * resta il solo caricamento. Ritorna false se la configurazione non e' disponibile.
	 */
	public static boolean mergeConfiguration() {
		// True even when a file failed to load, since getInstance keeps a partial configuration.
		return ConfigSingleton.getInstance() != null;
	}

	/**
	 * Toglie dal bean, sul posto, le parti aggiunte dagli skeleton e lo ritorna; nessuno skeleton
	 * e' definito (vedi mergeConfiguration), quindi il bean resta com'e'.
	 */
	public static SourceBean clearSkeletonBean(SourceBean bean) {
		return bean;
	}
}
