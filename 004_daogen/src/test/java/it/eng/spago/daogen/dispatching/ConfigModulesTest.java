package it.eng.spago.daogen.dispatching;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import it.eng.spago.base.SourceBean;
import it.eng.spago.configuration.ConfigSingleton;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.List;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The configuration modules of daogen, each requested through AdapterHTTP on its page of
 * WEB-INF/conf/modules.xml and shown by jsp/configModule.jsp (embedded Jetty, free port).
 */
public class ConfigModulesTest {

	/**
	 * There is one temporary folder for the whole class. The insert test points FILE_PATH at it so
	 * saved modules land there.
	 */
	@ClassRule
	public static TemporaryFolder work = new TemporaryFolder();

	private static Server server;
	private static String base;

	@BeforeClass
	public static void start() throws Exception {
		// Port 0 lets the system pick a free port, and the real one is read back from the
		// connector below.
		server = new Server(0);
		// Placing AnnotationConfiguration before JettyWebXmlConfiguration makes Jetty scan the web
		// app's annotations as well as web.xml.
		Configuration.ClassList.setServerDefault(server).addBefore("org.eclipse.jetty.webapp.JettyWebXmlConfiguration",
				"org.eclipse.jetty.annotations.AnnotationConfiguration");
		WebAppContext app = new WebAppContext("src/main/webapp", "/daogen");
		// With parent-first loading, the web app uses the test's own classes, including the
		// ConfigSingleton that the tests read directly.
		app.setParentLoaderPriority(true);
		server.setHandler(app);
		server.start();
		base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/daogen/AdapterHTTP?PAGE=";
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	/** The page answered for PAGE and the name/value pairs; the XML of the response unescaped. */
	private static String page(String page, String... params) throws Exception {
		StringBuilder url = new StringBuilder(base).append(page);
		// params alternate name and value, and only the values are URL-encoded. An odd count
		// throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < params.length; i += 2)
			url.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
		HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
		assertEquals(200, connection.getResponseCode());
		try (InputStream is = connection.getInputStream()) {
			// &amp; is replaced last, so an escaped "&amp;lt;" becomes "&lt;" and not "<".
			return new String(is.readAllBytes(), StandardCharsets.UTF_8).replace("&lt;", "<").replace("&gt;", ">")
					.replace("&quot;", "\"").replace("&amp;", "&");
		}
	}

	private static SourceBean module(String name) {
		// This reads the live configuration, so a module added or changed through a page shows up
		// here without reloading.
		return (SourceBean) ConfigSingleton.getInstance().getFilteredSourceBeanAttribute("MODULES.MODULE", "NAME", name);
	}

	@Test
	public void configListPagesTheModules() throws Exception {
		String answer = page("pagConfigList", "LIST_PAGE", "2");
		List<SourceBean> modules = ConfigSingleton.getInstance().getAttributeAsList("MODULES.MODULE");
		// With page size 5, (n + 4) / 5 rounds up; for example, 12 modules give 16 / 5 = 3 pages.
		assertTrue(answer, answer.contains("PAGE_NUMBER=\"2\" PAGES_NUMBER=\"" + (modules.size() + 4) / 5 + "\" PAGE_SIZE=\"5\""));
		// Page 2 holds the modules at zero-based indexes 5 to 9, so the sixth module must appear
		// and the fifth must not.
		assertTrue(answer, answer.contains("NAME=\"" + modules.get(5).getAttribute("NAME") + "\"")
				&& !answer.contains("NAME=\"" + modules.get(4).getAttribute("NAME") + "\""));
	}

	@Test
	public void configVerificaTellsIfTheValidationServiceIsPresent() throws Exception {
		// Only NAME is sent, so the module falls back to it as the page to look for. A name with
		// no SERVICE row gives FALSE, not an error.
		assertTrue(page("pagConfigVerifica", "NAME", "pagClienti").contains("IS_SERVICE_PRESENT=\"TRUE\""));
		assertTrue(page("pagConfigVerifica", "NAME", "pagNessuna").contains("IS_SERVICE_PRESENT=\"FALSE\""));
	}

	@Test
	public void defaultDetailInsertsFromTemplateSavesAndSelects() throws Exception {
		// DESCRIPTION is sent empty and must not appear in the saved file. AUTOSAVE S writes the
		// module under FILE_PATH.
		page("pagDefaultConfigDetail", "MESSAGE", "DETAIL_INSERT", "NAME", "modNuovo", "CLASS", "it.demo.NuovoModule",
				"DESCRIPTION", "", "AUTOSAVE", "S", "FILE_PATH", work.getRoot().getPath());
		// The file is named after the module, so modNuovo gives modNuovo.xml in the work folder.
		String saved = new String(Files.readAllBytes(new File(work.getRoot(), "modNuovo.xml").toPath()), StandardCharsets.UTF_8);
		assertTrue(saved, saved.contains("<MODULES>") && saved.contains("NAME=\"modNuovo\"") && !saved.contains("DESCRIPTION"));
		String answer = page("pagDefaultConfigDetail", "MESSAGE", "DETAIL_SELECT", "NAME", "modNuovo");
		assertTrue(answer, answer.contains("<ROW CLASS=\"it.demo.NuovoModule\" NAME=\"modNuovo\">"));
	}

	@Test
	public void defaultDetailUpdatesTheModule() throws Exception {
		page("pagDefaultConfigDetail", "MESSAGE", "DETAIL_UPDATE", "NAME", "DettaglioClienti", "DESCRIPTION", "Clienti");
		assertEquals("Clienti", module("DettaglioClienti").getAttribute("DESCRIPTION"));
	}

	@Test
	public void defaultDetailRefusesAnExistingName() throws Exception {
		// ConfigList already names a module, so the insert must be refused with the error shown in
		// the page.
		String answer = page("pagDefaultConfigDetail", "MESSAGE", "DETAIL_INSERT", "NAME", "ConfigList", "CLASS", "x.Y");
		assertTrue(answer, answer.contains("<li class=\"ERROR\">L'elemento esiste gi\u00e0</li>"));
	}

	@Test
	public void configDaoDetailBuildsTheModuleFromTheRepository() throws Exception {
		page("pagConfigDaoDetail", "MESSAGE", "DETAIL_INSERT", "Name", "ListaClientiGen", "FileFisico", "CLIENTI",
				"CodAmbiente", "ANAG", "PAGE_NAME", "pagClienti", "nomeClasse", "it.demo.anag.clienti.ClientiDAO", "PoolConnessione", "DAOGEN_REPO");
		SourceBean built = module("ListaClientiGen");
		assertEquals("Module for CLIENTI", built.getAttribute("CONFIG.TITLE"));
		SourceBean detail = built.getAttributeAsList("CONFIG.FIELDS.FIELDSET").get(0);
		// For ListaClientiGen, the detail fieldset is expected as DettaglioClientiGen, with the
		// fields in this order and the joined COMUNE_CL_DESCRIZIONE last.
		assertEquals("DettaglioClientiGen [CL_CODICE, CL_RAGIONE, CL_COMUNE, COMUNE_CL_DESCRIZIONE]",
				detail.getAttribute("NAME") + " " + names(detail.getAttributeAsList("FIELD"), "name"));
		assertEquals("[pagClienti, CL_CODICE]", names(built.getAttributeAsList("CONFIG.CAPTIONS.SELECT_CAPTION.PARAMETER"), "value"));
		// selected back as inserted; the DAO class is not on the class path, so its file and environment read ??
		String row = page("pagConfigDaoDetail", "MESSAGE", "DETAIL_SELECT", "Name", "ListaClientiGen");
		assertTrue(row, row.contains("<li class=\"ERROR\">Class it.demo.anag.clienti.ClientiDAO not found")
				&& row.contains("nomeClasse=\"it.demo.anag.clienti.ClientiDAO\" PoolConnessione=\"DAOGEN_REPO\" FileFisico=\"??\""));
		assertTrue(row, row.contains("FILTER_CL_CODICE") && row.contains("sortByCL_CODICE") && row.contains("OrderBy=\"&lt;ORDER_BY sql="));
		page("pagConfigDaoDetail", "MESSAGE", "DETAIL_UPDATE", "Name", "ListaClientiGen", "nomeClasse", "it.demo.anag.clienti.ClientiDAO",
				"PoolConnessione", "DAOGEN_REPO", "FileFisico", "CLIENTI", "CodAmbiente", "ANAG", "PAGE_NAME", "pagClientiVer");
		row = page("pagConfigDaoDetail", "MESSAGE", "DETAIL_SELECT", "Name", "ListaClientiGen");
		// The closing &quot; in the check keeps pagClientiVer from matching the old pagClienti.
		assertTrue(row, row.contains("value=&quot;pagClientiVer&quot;") && !row.contains("pagClienti&quot;") && row.contains("PoolConnessione=\"DAOGEN_REPO\""));
		// a file whose key is not its first field: the ORDER_BY holds the key alone
		try (Connection connection = DriverManager.getConnection("jdbc:h2:mem:daogen", "sa", "")) {
			// MERGE lets the test run again without clashing with rows already present.
			connection.createStatement().executeUpdate("MERGE INTO FILES (CODAMBIENTE, FILEFISICO, DESCRIZIONEFILE, PREFISSOCAMPI)"
					+ " VALUES ('ANAG', 'PROVINCE', 'Province', 'PR')");
			connection.createStatement().executeUpdate("MERGE INTO CAMPI (CODAMBIENTE, FILEFISICO, PROGRESSIVO, DESCRIZIONECAMPO, NOMECAMPO,"
					+ " CAMPOWEB, LUNGHEZZACAMPO, LUNGHEZZAINTERNA, LUNGHEZZAOUTPUT, CAMPOCHIAVE, CAMPONULL, DECIMALI, CODTIPO, MANDATORIO)"
					+ " VALUES ('ANAG', 'PROVINCE', 1, 'Nome', 'PRNOM', 'NOME', 40, 40, 30, 'N', 'N', 0, 1, 'Y'),"
					+ " ('ANAG', 'PROVINCE', 2, 'Sigla', 'PRSIG', 'SIGLA', 2, 2, 2, 'Y', 'N', 0, 1, 'Y'),"
					+ " ('ANAG', 'PROVINCE', 3, 'Regione', 'PRREG', 'REGIONE', 20, 20, 20, 'N', 'Y', 0, 1, 'N')");
		}
		page("pagConfigDaoDetail", "MESSAGE", "DETAIL_INSERT", "Name", "ListaProvince", "FileFisico", "PROVINCE",
				"CodAmbiente", "ANAG", "PAGE_NAME", "pagProvince", "nomeClasse", "it.demo.anag.province.ProvinceDAO", "PoolConnessione", "DAOGEN_REPO");
		// Prefix PR plus the key's CAMPOWEB SIGLA gives PR_SIGLA, with no trace of the first field
		// PRNOM.
		assertEquals("PR_SIGLA", module("ListaProvince").getAttribute("CONFIG.QUERIES.SELECT_QUERY.ORDER_BY.sql"));
	}

	private static String names(List<SourceBean> beans, String key) {
		// This joins one attribute per bean as [a, b]; an empty list gives [].
		StringBuilder names = new StringBuilder();
		for (SourceBean bean : beans)
			names.append(names.length() == 0 ? "" : ", ").append(bean.getAttribute(key));
		return "[" + names + "]";
	}

	@Test
	public void lookupConfigDetailSetsTheFieldAttribute() throws Exception {
		page("pagLookupConfigDetail", "MESSAGE", "DETAIL_INSERT", "MODULENAME", "DettaglioClienti", "FIELDNAME", "cl_comune",
				"LOOKUP", "ComuniLookup");
		assertEquals("ComuniLookup", ((SourceBean) module("DettaglioClienti").getFilteredSourceBeanAttribute(
				"CONFIG.FIELDS.FIELDSET.FIELD", "NAME", "CL_COMUNE")).getAttribute("LOOKUP"));
	}

	@Test
	public void configLookupAddsTheLookupModule() throws Exception {
		// Name modClientiList is expected to give the lookup module modClientiLookup, which points
		// back to the list module.
		String answer = page("pagConfigLookup", "MESSAGE", "DETAIL_INSERT", "Name", "modClientiList", "ElencoFields",
				"<FIELD Name=\"CL_CODICE\" id=\"1\"/><FIELD Name=\"CL_RAGIONE\" id=\"2\"/>");
		assertTrue(answer, answer.contains("<li class=\"INFORMATION\">All Files are made</li>"));
		SourceBean lookup = module("modClientiLookup");
		assertEquals("pagClienti modClientiList", lookup.getAttribute("LOOKUP_PAGE") + " " + lookup.getAttribute("LIST_MODULE"));
		assertEquals("[CL_CODICE, CL_RAGIONE]", names(lookup.getAttributeAsList("CONFIG.FIELD"), "destid"));
		// The field with id 1 gets showlens TRUE and the second gets FALSE.
		assertEquals("[TRUE, FALSE]", names(lookup.getAttributeAsList("CONFIG.FIELD"), "showlens"));
	}

	@Test
	public void configValidationAddsTheValidationService() throws Exception {
		page("pagConfigValidation", "MESSAGE", "DETAIL_INSERT", "NAME", "pagClientiGen", "FileFisico", "CLIENTI", "CodAmbiente", "ANAG");
		SourceBean service = (SourceBean) ConfigSingleton.getInstance().getFilteredSourceBeanAttribute("VALIDATIONS.SERVICE",
				"NAME", "pagClientiGen");
		assertEquals("[CL_CODICE, CL_RAGIONE, CL_COMUNE]", names(service.getAttributeAsList("VALIDATION.FIELDS.FIELD"), "name"));
		assertEquals("[TRUE, TRUE, FALSE]", names(service.getAttributeAsList("VALIDATION.FIELDS.FIELD"), "mandatory"));
	}

	@Test
	public void fieldCreatorInsertsOneFieldPerColumn() throws Exception {
		// ORCLI and ORNOTE are missing from the dictionary. They are only warned about and still
		// inserted, as the row check shows.
		String answer = page("pagFieldCreator", "CODAMBIENTE", "VEND", "FILEFISICO", "ORDINI", "PREFISSOCAMPI", "OR",
				"POOLCONNESSIONE", "DAOGEN_MODULES", "LIBRERIA", "PUBLIC", "INDICEAGGIORNAMENTO", "ORDINIU");
		assertTrue(answer, answer.contains("<li class=\"WARNING\">NONAME: Campi non presenti nel dizionario: [ORCLI, ORNOTE]</li>"));
		StringBuilder rows = new StringBuilder();
		try (Connection connection = DriverManager.getConnection("jdbc:h2:mem:daogen", "sa", "");
				ResultSet rs = connection.createStatement().executeQuery("SELECT NOMECAMPO, CAMPOWEB, CAMPOCHIAVE, CODTIPO"
						+ " FROM CAMPI WHERE CODAMBIENTE = 'VEND' AND FILEFISICO = 'ORDINI' ORDER BY PROGRESSIVO")) {
			// Each row reads NOMECAMPO, CAMPOWEB and CAMPOCHIAVE, then CODTIPO with no space
			// before it, as in "ORNUM NUMERO Y2;".
			while (rs.next())
				rows.append(rs.getString(1)).append(' ').append(rs.getString(2)).append(' ').append(rs.getString(3))
						.append(rs.getInt(4)).append(';');
		}
		assertEquals("ORNUM NUMERO Y2;ORDAT DATA N3;ORCLI CLI N4;ORIMP IMPORTO N2;ORNOTE NOTE N4;", rows.toString());
	}
}
