/*
 * Chooses the view name for the home request: it returns "home" when the response's error handler
 * reports OK for severity "ERROR", and "error" otherwise, so a failed request goes to the error
 * publisher.
 */
package it.eng.spagocmsexample.publishers;

import it.eng.spago.base.RequestContainer;
import it.eng.spago.base.ResponseContainer;
import it.eng.spago.error.EMFErrorHandler;
import it.eng.spago.presentation.PublisherDispatcherIFace;

/**
 * The Class HomePublisher.
 */
public class HomePublisher implements PublisherDispatcherIFace {

	/* (non-Javadoc)
	 * @see it.eng.spago.presentation.PublisherDispatcherIFace#getPublisherName(it.eng.spago.base.RequestContainer, it.eng.spago.base.ResponseContainer)
	 */
	public String getPublisherName(RequestContainer requestContainer, ResponseContainer responseContainer) {

		requestContainer.getServiceRequest();
		EMFErrorHandler errorHandler = responseContainer.getErrorHandler();
		responseContainer.getServiceResponse();
		
		// Errors below "ERROR" severity still count as OK here and lead to the home view.
		if (errorHandler.isOKBySeverity("ERROR")) {
			return new String("home");
		}
		return new String("error");
	}

}
