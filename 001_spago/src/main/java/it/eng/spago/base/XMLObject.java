package it.eng.spago.base;

/**
 * Oggetto che sa rappresentarsi in XML.
 */
public interface XMLObject {

	String toXML(boolean withDeclaration);
}
