package it.eng.spago.services;

import it.eng.spago.dispatching.service.RequestContextIFace;

/**
 * Un servizio del catalogo: invoke lavora sul contesto di chi lo chiama (per esempio un modulo)
 * e ne restituisce la risposta.
 */
public interface ServiceInterface {

	/**
	 * The response type is up to each service; KeyFieldService returns a SOA_KEYFLD SourceBean.
	 */
	Object invoke(RequestContextIFace context) throws Exception;
}
