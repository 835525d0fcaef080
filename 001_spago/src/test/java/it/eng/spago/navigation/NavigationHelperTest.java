package it.eng.spago.navigation;

import static org.junit.Assert.*;

import it.eng.spago.SpagoTestBase;
import it.eng.spago.base.SourceBean;

import org.junit.Test;

public class NavigationHelperTest extends SpagoTestBase {

	@Test
	public void returnToListRebuildsTheRequest() throws Exception {
		// With MESSAGE set to DETAIL_INSERT, the rebuilt request also carries CLEAN_FILTERS, as
		// the last call below shows.
		req.setAttribute("MESSAGE", "detail_insert");
		req.setAttribute("ID", "7");
		// RETURN_TO_LIST in the response is the marker that triggers the rebuild, and the call
		// consumes it.
		res.setAttribute("RETURN_TO_LIST", "TRUE");
		assertTrue(NavigationHelper.handleReturnToList(rc, req, res));
		SourceBean back = rc.getServiceRequest();
		System.out.println("handleReturnToList -> " + back.toXML(false, false) + ", RETURN_TO_LIST=" + rc.getAttribute("RETURN_TO_LIST"));
		assertEquals("1", back.getAttribute("NAVIGATOR_BACK_TO_MARK"));
		assertEquals("1", back.getAttribute("CLEAN_FILTERS"));
		// The rebuilt request drops the original attributes, such as ID.
		assertNull(back.getAttribute("ID"));
		// The marker moves to the request container as "1" and leaves the response.
		assertEquals("1", rc.getAttribute("RETURN_TO_LIST"));
		assertFalse(res.containsAttribute("RETURN_TO_LIST"));
		// the marker is gone: a second call does nothing
		assertFalse(NavigationHelper.handleReturnToList(rc, back, res));
		// any MESSAGE but DETAIL_INSERT keeps the filters
		res.setAttribute("RETURN_TO_LIST", "TRUE");
		assertTrue(NavigationHelper.handleReturnToList(rc, back, res));
		assertNull(rc.getServiceRequest().getAttribute("CLEAN_FILTERS"));
	}

	@Test
	public void disabledReturnToListKeepsTheRequest() throws Exception {
		req.setAttribute("DISABLE_RETURN_TO_LIST", "TRUE");
		res.setAttribute("RETURN_TO_LIST", "TRUE");
		assertFalse(NavigationHelper.handleReturnToList(rc, req, res));
		// When DISABLE_RETURN_TO_LIST is set, the very same request object stays in place and the
		// marker remains in the response.
		assertSame(req, rc.getServiceRequest());
		assertTrue(res.containsAttribute("RETURN_TO_LIST"));
	}

	@Test
	public void cleanListFiltersDropsFilledFiltersOfEditableColumns() throws Exception {
		// Without CLEAN_FILTERS=1 in the old request, the filters are kept.
		SourceBean old = new SourceBean("SERVICE_REQUEST");
		req.setAttribute("AF_MODULE_NAME", "M1");
		req.setAttribute("FILTER_CODE", "A");
		req.setAttribute("FILTER_STATE", "X");
		NavigationHelper.cleanListFilters(old, req);
		assertEquals("A", req.getAttribute("FILTER_CODE"));
		old.setAttribute("CLEAN_FILTERS", "1");
		NavigationHelper.cleanListFilters(old, req);
		System.out.println("cleanListFilters -> " + req.toXML(false, false));
		assertNull(req.getAttribute("FILTER_CODE"));
		// column STATE is READONLY
		assertEquals("X", req.getAttribute("FILTER_STATE"));
		// Only FILTER_ attributes are affected; the module name survives.
		assertEquals("M1", req.getAttribute("AF_MODULE_NAME"));
	}
}
