package it.eng.spago.dispatching.module.list.config.impl;

import it.eng.spago.base.SourceBean;
import it.eng.spago.dispatching.module.AbstractModule;
import it.eng.spago.util.ConfigRowHandler;

import java.util.List;

/**
 * Lista paginata di elementi della configurazione. Gli elementi vengono da
 * ConfigRowHandler.getConfigList con lo statement CONFIG.LIST_QUERY del modulo (key, xpath,
 * FILTER_PARAMETER, default); la risposta contiene PAGED_LIST (PAGE_NUMBER, PAGES_NUMBER,
 * PAGE_SIZE) con ROWS, che contiene gli elementi della pagina richiesta (LIST_PAGE, default 1)
 * con il loro nome. La dimensione della pagina e' CONFIG.PAGE_SIZE (default 10).
 */
public class DefaultConfigListModule extends AbstractModule {

	private static final long serialVersionUID = 1L;

	public void service(SourceBean request, SourceBean response) throws Exception {
		SourceBean statement = (SourceBean) getConfig().getAttribute("LIST_QUERY");
		List elementi = (new ConfigRowHandler()).getConfigList(statement, getRequestContainer(),
				getResponseContainer());
		// PAGE_SIZE and LIST_PAGE must be integer strings, or parseInt throws and the module
		// fails. PAGE_SIZE must also be positive.
		int pageSize = Integer.parseInt((String) getConfig().getAttribute("PAGE_SIZE", "10"));
		int size = (elementi == null) ? 0 : elementi.size();
		// Ceiling division with at least one page. For example, 23 rows at size 10 give 3 pages,
		// and 0 rows give 1 page.
		int pagesNumber = Math.max(1, (size + pageSize - 1) / pageSize);
		int pageNumber = Integer.parseInt((String) request.getAttribute("LIST_PAGE", "1"));
		// An out-of-range page is clamped. With 3 pages, LIST_PAGE 0 becomes 1 and 7 becomes 3.
		pageNumber = Math.min(Math.max(pageNumber, 1), pagesNumber);
		SourceBean rows = new SourceBean("ROWS");
		// For example, page 3 of 23 rows at size 10 covers indexes 20 to 22. The size bound stops
		// a short last page.
		for (int i = (pageNumber - 1) * pageSize; i < size && i < pageNumber * pageSize; i++) {
			rows.setAttribute((SourceBean) elementi.get(i));
		}
		SourceBean pagedList = new SourceBean("PAGED_LIST");
		pagedList.setAttribute("PAGE_NUMBER", String.valueOf(pageNumber));
		pagedList.setAttribute("PAGES_NUMBER", String.valueOf(pagesNumber));
		pagedList.setAttribute("PAGE_SIZE", String.valueOf(pageSize));
		pagedList.setAttribute(rows);
		response.updAttribute(pagedList);
	}
}
