/*
 * Chooses the view name after a search: it returns "SearchResult" when the response's error
 * handler reports OK for severity "ERROR", and "error" otherwise, so a failed search goes to the
 * error publisher.
 */
package it.eng.spagocmsexample.publishers;

import it.eng.spago.base.RequestContainer;
import it.eng.spago.base.ResponseContainer;
import it.eng.spago.error.EMFErrorHandler;
import it.eng.spago.presentation.PublisherDispatcherIFace;

/**
 * The Class SearchPublisher.
 */
public class SearchPublisher implements PublisherDispatcherIFace {

	/* (non-Javadoc)
	 * @see it.eng.spago.presentation.PublisherDispatcherIFace#getPublisherName(it.eng.spago.base.RequestContainer, it.eng.spago.base.ResponseContainer)
	 */
	public String getPublisherName(RequestContainer requestContainer, ResponseContainer responseContainer) {

		requestContainer.getServiceRequest();
		EMFErrorHandler errorHandler = responseContainer.getErrorHandler();
		responseContainer.getServiceResponse();
		
		// Only the error handler decides the outcome; the request and response contents are not
		// inspected.
		if (errorHandler.isOKBySeverity("ERROR")) {
			return new String("SearchResult");
		}
		return new String("error");
	}

}
