package it.eng.spago.daogen.action;

import it.eng.spago.base.SourceBean;
import it.eng.spago.dispatching.action.AbstractAction;
import it.eng.spago.dispatching.service.util.DelegateInnerQueryService;

/**
 * Action dei servlet di generazione: riempie la risposta con i ROWS delle query annidate
 * della CONFIG (pool, QUERIES.QUERY), che il servlet publisher legge come _content.
 */
public class InnerQueryAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	/**
	 * The action adds no logic of its own: request and response go straight to
	 * DelegateInnerQueryService together with this action.
	 */
	public void service(SourceBean request, SourceBean response) throws Exception {
		DelegateInnerQueryService.service(this, request, response);
	}
}
