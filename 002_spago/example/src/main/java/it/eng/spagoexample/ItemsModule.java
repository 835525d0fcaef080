package it.eng.spagoexample;

import it.eng.spago.base.SourceBean;
import it.eng.spago.dispatching.module.AbstractModule;
import it.eng.spago.dispatching.service.util.DelegateInnerQueryService;

/**
 * Modulo della pagina ITEMS_PAGE: le righe delle QUERIES della sua CONFIG (ROWS nella
 * SERVICE_RESPONSE).
 */
public class ItemsModule extends AbstractModule {

	private static final long serialVersionUID = 1L;

	public void service(SourceBean request, SourceBean response) throws Exception {
		// Runs the QUERIES of this module's CONFIG and puts their rows in the response.
		DelegateInnerQueryService.service(this, request, response);
	}
}
