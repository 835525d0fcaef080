package it.eng.spago.util;

import static org.junit.Assert.*;

import it.eng.spago.SpagoTestBase;
import it.eng.spago.base.SourceBean;
import it.eng.spago.configuration.ConfigSingleton;

import java.util.List;

import org.junit.Test;

public class ConfigRowHandlerTest extends SpagoTestBase {

	private final ConfigRowHandler handler = new ConfigRowHandler();

	/**
	 * Fieldset FS1 of module M1: pm is fixed to M1 and pf is read from the request attribute FS,
	 * so callers must set FS first and append the filters and the closing tag.
	 */
	private static final String FS1_OF_M1 = "<S module='pm' fieldset='pf' key='FIELD' default='DEFAULT.FIELD'>"
			+ "<PARAMETER NAME='pm' TYPE='ABSOLUTE' VALUE='M1'/><PARAMETER NAME='pf' TYPE='RELATIVE' SCOPE='SERVICE_REQUEST' VALUE='FS'/>";

	/**
	 * Matches the attribute NAME against the given value; both parts are absolute.
	 */
	private static String filter(String name) {
		return "<FILTER_PARAMETER_NAME TYPE='ABSOLUTE' VALUE='NAME'/><FILTER_PARAMETER_VALUE TYPE='ABSOLUTE' VALUE='" + name + "'/>";
	}

	private Object row(String statement) throws Exception {
		Object row = handler.getConfigRow(xml(statement), rc, resp);
		System.out.println("getConfigRow -> " + row);
		return row;
	}

	/**
	 * Reads the configuration singleton itself, so it shows whether defaults leaked into the
	 * configuration.
	 */
	private static SourceBean liveField(String name) {
		return (SourceBean) ConfigSingleton.getInstance().getFilteredSourceBeanAttribute("MODULES.MODULE.CONFIG.FIELDS.FIELDSET.FIELD", "NAME", name);
	}

	@Test
	public void getConfigRowByKeyNodeModuleFieldsetPageAndXpath() throws Exception {
		req.setAttribute("MOD", "M2");
		req.setAttribute("FS", "FS1");
		// A key with a filter gives one bean renamed ROW and records the key and the filter value
		// as SHORT_MESS in the permanent container.
		SourceBean row = (SourceBean) row("<S key='MODULES.MODULE'><FILTER_PARAMETER_NAME TYPE='ABSOLUTE' VALUE='NAME'/>"
				+ "<FILTER_PARAMETER_VALUE TYPE='RELATIVE' SCOPE='SERVICE_REQUEST' VALUE='MOD'/></S>");
		assertEquals("ROW", row.getName());
		assertEquals("Second", row.getAttribute("CONFIG.TITLE"));
		assertEquals("MODULES.MODULE (M2)", rc.getSessionContainer().getPermanentContainer().getAttribute("SHORT_MESS"));
		// The ? in node is replaced by the SELECT_PARAMETER value, here M1.
		row = (SourceBean) row("<S node='MODULES.MODULE[?]' key='CONFIG.FIELDS.FIELDSET'>"
				+ "<SELECT_PARAMETER NAME='NAME' TYPE='ABSOLUTE' VALUE='M1'/></S>");
		assertEquals(2, row.getAttributeAsList("FIELD").size());
		row = (SourceBean) row(FS1_OF_M1 + filter("F2") + "</S>");
		assertEquals("CALENDAR", row.getAttribute("WIDGET"));
		assertEquals("10", row.getAttribute("SIZE"));
		// the default is merged into the returned copy, not into the configuration
		assertNull(liveField("F2").getAttribute("SIZE"));
		assertEquals("M1 FS1 FIELD (F2)", rc.getSessionContainer().getPermanentContainer().getAttribute("SHORT_MESS"));
		// With page, the result is a list with one ROW per module of that page, and an unknown
		// page gives null.
		List<?> modules = (List<?>) row("<S page='pp' key='MODULES.MODULE'><PARAMETER NAME='pp' TYPE='ABSOLUTE' VALUE='P1'/></S>");
		assertEquals(2, modules.size());
		assertEquals("ROW", ((SourceBean) modules.get(0)).getName());
		assertNull(row("<S page='pp' key='MODULES.MODULE'><PARAMETER NAME='pp' TYPE='ABSOLUTE' VALUE='P9'/></S>"));
		// a value given twice is an element with text in the XPath document
		SourceBean m2 = (SourceBean) ConfigSingleton.getInstance().getFilteredSourceBeanAttribute("MODULES.MODULE", "NAME", "M2");
		m2.setAttribute("NOTE", "first");
		m2.setAttribute("NOTE", "second");
		// The ? is filled from MOD in the request; the parameter has no NAME.
		row = (SourceBean) row("<S xpath=\"/ROOT/MODULES/MODULE[@NAME='?']\">"
				+ "<PARAMETER TYPE='RELATIVE' SCOPE='SERVICE_REQUEST' VALUE='MOD'/></S>");
		assertEquals("M2", row.getAttribute("NAME"));
		assertEquals("Second", row.getAttribute("CONFIG.TITLE"));
	}

	@Test
	public void getConfigListMergesDefaultsAndFilters() throws Exception {
		req.setAttribute("FS", "FS1");
		List<?> fields = handler.getConfigList(xml(FS1_OF_M1 + "</S>"), rc, resp);
		System.out.println("getConfigList -> " + fields);
		// Defaults merge per field: F1 gets SIZE but no CALSEP, while F2 gets CALSEP "/".
		SourceBean f1 = (SourceBean) fields.get(0), f2 = (SourceBean) fields.get(1);
		assertEquals("10", f1.getAttribute("SIZE"));
		assertNull(f1.getAttribute("CALSEP"));
		assertEquals("/", f2.getAttribute("CALSEP"));
		assertNull(liveField("F1").getAttribute("SIZE"));
		// UPPERCASE='TRUE' lets the lowercase value f2 select F2.
		fields = handler.getConfigList(xml(FS1_OF_M1
				+ "<FILTER_PARAMETER TYPE='ABSOLUTE' VALUE='f2' KEY='NAME' UPPERCASE='TRUE'/></S>"), rc, resp);
		assertEquals(1, fields.size());
		assertEquals("F2", ((SourceBean) fields.get(0)).getAttribute("NAME"));
		// Even without UPPERCASE, exactly one field matches.
		fields = handler.getConfigList(xml(FS1_OF_M1 + "<FILTER_PARAMETER TYPE='ABSOLUTE' VALUE='f2' KEY='NAME'/></S>"), rc, resp);
		assertEquals(1, fields.size());
	}

	@Test
	public void getConfigForQueryBuildsComboRows() throws Exception {
		req.setAttribute("MOD", "M1");
		// modulepage gives combo rows with DISPLAY and VALUE for the modules of page P1, and null
		// for an unknown page.
		SourceBean rows = handler.getConfigForQuery(xml("<S modulepage='pp'><PARAMETER NAME='pp' TYPE='ABSOLUTE' VALUE='P1'/></S>"), rc, resp);
		System.out.println("getConfigForQuery -> " + rows.toXML(false, false));
		assertEquals("M2", rows.getAttributeAsList("ROW").get(1).getAttribute("DISPLAY"));
		assertNull(handler.getConfigForQuery(xml("<S modulepage='pp'><PARAMETER NAME='pp' TYPE='ABSOLUTE' VALUE='P9'/></S>"), rc, resp));
		// SUBKEY walks into the FIELD entries of the fieldset, and displayKey and valueKey choose
		// the attributes copied to DISPLAY and VALUE; the module comes from MOD in the request.
		rows = handler.getConfigForQuery(xml("<S key='CONFIG.FIELDS.FIELDSET' SUBKEY='FIELD' displayKey='WIDGET' valueKey='NAME'>"
				+ "<PARAMETER NAME='MOD' SCOPE='SERVICE_REQUEST'/></S>"), rc, resp);
		System.out.println("getConfigForQuery -> " + rows.toXML(false, false));
		assertEquals("CALENDAR", rows.getAttributeAsList("ROW").get(1).getAttribute("DISPLAY"));
		assertEquals("F2", rows.getAttributeAsList("ROW").get(1).getAttribute("VALUE"));
		// With only valueKey given, DISPLAY is also taken from NAME.
		rows = handler.getConfigForQuery(xml("<S key='VALIDATIONS.SERVICE' valueKey='NAME'/>"), rc, resp);
		assertEquals("M2", rows.getAttributeAsList("ROW").get(1).getAttribute("DISPLAY"));
	}

	@Test
	public void insertUpdateAndDeleteChangeTheLiveConfiguration() throws Exception {
		// These calls change the live configuration, as the reads below check.
		assertTrue(handler.insertConfigRow(xml("<S key='MODULES'/>"), xml("<MODULE NAME='M3' TITLE='Old' CLASS='x.Y' EMPTY=''/>"), rc, resp));
		req.setAttribute("TITLE", "New");
		// An empty request value leaves CLASS as inserted, and the empty EMPTY attribute of the
		// new row is not stored.
		req.setAttribute("CLASS", "");
		assertTrue(handler.updateConfigRow(xml("<S key='MODULES.MODULE'>" + filter("M3")
				+ "<PARAMETER NAME='TITLE' SCOPE='SERVICE_REQUEST'/><PARAMETER NAME='CLASS' SCOPE='SERVICE_REQUEST'/></S>"), rc, resp));
		assertTrue(handler.deleteConfigRow(xml("<S key='MODULES.MODULE'>" + filter("M1") + "</S>"), rc, resp));
		ConfigSingleton config = ConfigSingleton.getInstance();
		System.out.println("insert/update/delete -> " + config.getAttribute("MODULES") + config.getAttribute("VALIDATIONS"));
		SourceBean m3 = (SourceBean) config.getFilteredSourceBeanAttribute("MODULES.MODULE", "NAME", "M3");
		assertEquals("New", m3.getAttribute("TITLE"));
		assertEquals("x.Y", m3.getAttribute("CLASS"));
		assertFalse(m3.containsAttribute("EMPTY"));
		assertNull(config.getFilteredSourceBeanAttribute("MODULES.MODULE", "NAME", "M1"));
		// Deleting M1 from MODULES leaves the VALIDATIONS section as it was.
		assertEquals("M2", config.getAttribute("VALIDATIONS.SERVICE.NAME"));
	}
}
