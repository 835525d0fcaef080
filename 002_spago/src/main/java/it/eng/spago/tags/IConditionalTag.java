package it.eng.spago.tags;

/**
 * Componente di un tag che si mostra solo se visibile e abilitato per
 * l'utente.
 */
public interface IConditionalTag {

	boolean isEnabled();

	boolean isVisible();
}
