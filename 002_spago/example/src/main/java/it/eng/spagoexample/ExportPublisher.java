package it.eng.spagoexample;

import it.eng.spago.base.RequestContainer;
import it.eng.spago.base.ResponseContainer;
import it.eng.spago.presentation.PublisherDispatcherIFace;

/**
 * Publisher dell'export: "response" se l'action non ha errori ERROR, altrimenti "error".
 */
public class ExportPublisher implements PublisherDispatcherIFace {

	public String getPublisherName(RequestContainer requestContainer, ResponseContainer responseContainer) {
		// Only the ERROR severity on the response's handler is checked; with no such error the
		// result is "response".
		return responseContainer.getErrorHandler().isOKBySeverity("ERROR") ? "response" : "error";
	}
}
