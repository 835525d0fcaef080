package it.eng.spagoexample.tags;

import it.eng.spago.base.SourceBean;
import it.eng.spago.dispatching.module.AbstractModule;
import it.eng.spago.error.EMFUserError;

import java.util.ArrayList;
import java.util.List;

/**
 * Lista paginata delle persone per i tag: PAGED_LIST (PAGE_NUMBER,
 * PAGES_NUMBER, PAGE_SIZE e ROWS) delle persone il cui nome contiene
 * FILTER_NOME, pagina LIST_PAGE, PAGE_SIZE righe per pagina dalla CONFIG.
 */
public class PeopleModule extends AbstractModule {

	private static final long serialVersionUID = 1L;

	private static final String[][] PEOPLE = { { "A1", "Anna", "1980-01-31" }, { "B2", "Bruno", "1975-06-15" },
			{ "C3", "Carla", "1990-12-01" }, { "D4", "Dario", "1969-03-08" }, { "E5", "Elena", "2001-09-20" } };

	public void service(SourceBean request, SourceBean response) throws Exception {
		// A missing FILTER_NOME is the empty string, which every name contains. Both sides are
		// upper-cased, so the match ignores case.
		String filter = ((String) request.getAttribute("FILTER_NOME", "")).toUpperCase();
		List<String[]> found = new ArrayList<String[]>();
		for (String[] person : PEOPLE) {
			if (person[1].toUpperCase().contains(filter))
				found.add(person);
		}
		// PAGE_SIZE must be a positive number.
		int pageSize = Integer.parseInt((String) getConfig().getAttribute("PAGE_SIZE"));
		// Ceiling division with at least one page: 5 people at 3 per page give (5+2)/3 = 2 pages,
		// and no match still gives 1.
		int pages = Math.max(1, (found.size() + pageSize - 1) / pageSize);
		// LIST_PAGE is clamped to 1..pages, and a non-numeric value throws.
		int page = Math.min(pages, Math.max(1, Integer.parseInt((String) request.getAttribute("LIST_PAGE", "1"))));
		SourceBean pagedList = new SourceBean("PAGED_LIST");
		pagedList.setAttribute("PAGE_NUMBER", String.valueOf(page));
		pagedList.setAttribute("PAGES_NUMBER", String.valueOf(pages));
		pagedList.setAttribute("PAGE_SIZE", String.valueOf(pageSize));
		SourceBean rows = new SourceBean("ROWS");
		// Page 2 of size 3 over 5 rows is subList(3, 5); an empty list on page 1 is subList(0, 0).
		for (String[] person : found.subList((page - 1) * pageSize, Math.min(found.size(), page * pageSize))) {
			SourceBean row = new SourceBean("ROW");
			row.setAttribute("CODICE", person[0]);
			row.setAttribute("NOME", person[1]);
			row.setAttribute("NASCITA", person[2]);
			rows.setAttribute(row);
		}
		pagedList.setAttribute(rows);
		response.setAttribute(pagedList);
		// The count is reported as an INFORMATION message, not as an error.
		getErrorHandler().addError(new EMFUserError("INFORMATION", found.size() + " persone trovate"));
	}
}
