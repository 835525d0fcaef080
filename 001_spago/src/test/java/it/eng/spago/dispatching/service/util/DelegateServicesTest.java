package it.eng.spago.dispatching.service.util;

import static org.junit.Assert.*;

import it.eng.spago.SpagoTestBase;
import it.eng.spago.base.RequestContainer;
import it.eng.spago.base.ResponseContainer;
import it.eng.spago.base.SourceBean;
import it.eng.spago.dispatching.service.DefaultRequestContext;
import it.eng.spago.dispatching.service.ServiceIFace;
import it.eng.spago.error.EMFAbstractError;
import it.eng.spago.init.InitializerIFace;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DelegateServicesTest extends SpagoTestBase {

	/** Stands for the application module that calls a delegate service. */
	public static class CallerModule extends DefaultRequestContext implements ServiceIFace, InitializerIFace {
		private SourceBean config;

		CallerModule(RequestContainer requestContainer, ResponseContainer responseContainer) {
			super(requestContainer, responseContainer);
		}

		public void init(SourceBean config) {
			this.config = config;
		}

		public SourceBean getConfig() {
			return config;
		}

		public void service(SourceBean request, SourceBean response) throws Exception {
			if (config.containsAttribute("WRITE_TO"))
				DelegateIfsService.service(this, request, response);
			else
				DelegateInnerQueryService.service(this, request, response);
		}
	}

	/**
	 * LINES runs for each ORDERS row whose CODE is A1, binding that row's ID and then the
	 * request's MIN_QTY. The second ORDERS query runs only when KIND is ALL.
	 */
	private static final String INNER = "<CONFIG pool='pool1'><QUERIES>"
			+ "<QUERY statement='ORDERS'><PARAMETER TYPE='RELATIVE' SCOPE='SERVICE_REQUEST' VALUE='CUSTOMER'/>"
			+ " <QUERY statement='LINES'><CONDITIONS><PARAMETER NAME='CODE' SCOPE='LOCAL' VALUE='A1'/></CONDITIONS>"
			+ "  <PARAMETER TYPE='RELATIVE' SCOPE='LOCAL' VALUE='ID'/>"
			+ "  <FILTER_PARAMETER TYPE='RELATIVE' SCOPE='SERVICE_REQUEST' VALUE='MIN_QTY'/></QUERY></QUERY>"
			+ "<QUERY statement='ORDERS'><CONDITIONS><PARAMETER NAME='KIND' SCOPE='SERVICE_REQUEST' VALUE='ALL'/></CONDITIONS>"
			+ " <PARAMETER TYPE='RELATIVE' SCOPE='SERVICE_REQUEST' VALUE='CUSTOMER'/></QUERY></QUERIES></CONFIG>";

	/**
	 * HEADER from the request is written first, then the rows under EXPORT.ROWS. File name, format
	 * and separator all come from the request.
	 */
	private static final String IFS = "<CONFIG><WRITE_TO>"
			+ "<PARAMETER SCOPE='SERVICE_REQUEST' VALUE='HEADER'/><PARAMETER SCOPE='SERVICE_RESPONSE' VALUE='EXPORT.ROWS'/>"
			+ "<FILENAME><PARAMETER SCOPE='SERVICE_REQUEST' VALUE='nomeFile'/></FILENAME>"
			+ "<FORMATTING><PARAMETER SCOPE='SERVICE_REQUEST' VALUE='formatoRecord'/>"
			+ "<PARAMETER SCOPE='SERVICE_REQUEST' VALUE='separator'/></FORMATTING></WRITE_TO></CONFIG>";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The config is parsed anew on each run, so one test can call runModule repeatedly with the
	 * same containers.
	 */
	private void runModule(String config) throws Exception {
		CallerModule module = new CallerModule(rc, resp);
		module.init(xml(config));
		module.service(req, res);
		System.out.println("service response -> " + res.toXML(false, false));
	}

	@Test
	public void innerQueryRunsNestedQueriesPerRow() throws Exception {
		req.setAttribute("CUSTOMER", "ROSSI");
		req.setAttribute("MIN_QTY", "2");
		req.setAttribute("KIND", "ONE");
		// The expected values depend on the pool1 data and the ORDERS and LINES statements in the
		// test configuration.
		runModule(INNER);
		// a single ROWS: the second QUERY is blocked by its condition on KIND
		SourceBean rows = (SourceBean) res.getAttribute("ROWS");
		assertEquals("ORDERS", rows.getAttribute("QUERY_NAME"));
		List<SourceBean> orders = rows.getAttributeAsList("ROW");
		assertEquals(Integer.valueOf(1), orders.get(0).getAttribute("ID"));
		assertEquals("LINES", orders.get(0).getAttribute("ROWS.QUERY_NAME"));
		// ink (QTY 1) is below MIN_QTY
		assertEquals("pen", orders.get(0).getAttribute("ROWS.ROW.ITEM"));
		assertEquals(Integer.valueOf(5), orders.get(0).getAttribute("ROWS.ROW.QTY"));
		// CODE B2 is not A1: no nested query for this row
		assertNull(orders.get(1).getAttribute("ROWS"));
		// the LOCAL value copied into the request was undone
		assertNull(rc.getServiceRequest().getAttribute("ID"));
		assertEquals("ROSSI", rc.getServiceRequest().getAttribute("CUSTOMER"));
	}

	@Test
	public void innerQueryWithoutQueriesGivesEmptyRows() throws Exception {
		runModule("<CONFIG pool='pool1'/>");
		assertTrue(((SourceBean) res.getAttribute("ROWS")).getContainedAttributes().isEmpty());
	}

	@Test
	public void innerQueryKeepsTheRowsWhenAChildQueryFails() throws Exception {
		req.setAttribute("CUSTOMER", "ROSSI");
		runModule("<CONFIG pool='pool1'><QUERIES><QUERY statement='ORDERS'><PARAMETER TYPE='RELATIVE' SCOPE='SERVICE_REQUEST' VALUE='CUSTOMER'/>"
				+ "<QUERY statement='NO_SUCH_STATEMENT'/></QUERY></QUERIES></CONFIG>");
		List<SourceBean> orders = ((SourceBean) res.getAttribute("ROWS")).getAttributeAsList("ROW");
		assertEquals(2, orders.size());
		// The failing child only leaves its row without ROWS, and both ORDERS rows are kept.
		assertNull(orders.get(0).getAttribute("ROWS"));
	}

	private File prepareExport(String format) throws Exception {
		File file = new File(tmp.getRoot(), "export.txt");
		req.setAttribute("nomeFile", file.getPath());
		req.setAttribute("formatoRecord", format);
		req.setAttribute("separator", ";");
		// The spaces around A1 show that CSV values are trimmed.
		res.setAttribute(xml("<EXPORT><ROWS><ROW CODE=' A1 ' QTY='5'/><ROW CODE='B2' QTY='9'/></ROWS></EXPORT>"));
		return file;
	}

	private String warnings() {
		StringBuffer text = new StringBuffer();
		for (EMFAbstractError error : resp.getErrorHandler().getErrors())
			text.append(error.getSeverity()).append(": ").append(error.getDescription()).append('\n');
		System.out.print(text);
		return text.toString();
	}

	@Test
	public void ifsWritesCsvAndCountsRows() throws Exception {
		File file = prepareExport("csv");
		req.setAttribute("HEADER", "CODE;QTY;\n");
		// The preset count of 3 is expected to become 5 after the two rows are written.
		res.setAttribute("ROW_COUNT", "3");
		runModule(IFS);
		String written = new String(Files.readAllBytes(file.toPath()));
		System.out.print("file -> " + written);
		// Every value, header included, is followed by the separator, and every row ends with a
		// newline.
		assertEquals("CODE;QTY;\nA1;5;\nB2;9;\n", written);
		assertEquals(Integer.valueOf(5), res.getAttribute("ROW_COUNT"));
		assertEquals("", warnings());
	}

	@Test
	public void ifsWarnsOnOtherFormatsAndMissingData() throws Exception {
		File file = prepareExport("XML");
		runModule(IFS);
		SourceBean rows = (SourceBean) res.getAttribute("EXPORT.ROWS");
		// A format other than csv writes the bean's toString text and adds a warning instead of
		// failing.
		assertEquals(rows.toString(), new String(Files.readAllBytes(file.toPath())));
		assertEquals("WARNING: FORMATTING.TYPE XML non implementato\n", warnings());
		resp.getErrorHandler().clear();
		res.delAttribute("EXPORT");
		// no value at all: only the warning, and no file
		file.delete();
		runModule(IFS);
		assertTrue(warnings().startsWith("WARNING: Non sono stati forniti dati"));
		assertFalse(file.exists());
	}
}
