package it.eng.spago.security;

/**
 * Profilo dell'utente collegato, conservato nel contenitore permanente di
 * sessione sotto la chiave "ENG_USER_PROFILE" dalla procedura di accesso
 * dell'applicazione.
 */
public interface IEngUserProfile {

	/**
	 * Ritorna true se l'utente ha pieni diritti sulla pagina indicata.
	 */
	boolean isSuperRole(String pageName);
}
