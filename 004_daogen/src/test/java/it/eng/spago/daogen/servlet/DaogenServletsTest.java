package it.eng.spago.daogen.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import it.eng.spago.base.SourceBean;
import it.eng.spago.configuration.ConfigSingleton;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The daogen web app on embedded Jetty: each job is requested over HTTP as a browser would, then
 * its form is posted back with WRITE.
 */
public class DaogenServletsTest {

	@ClassRule
	public static TemporaryFolder work = new TemporaryFolder();

	private static Server server;
	private static String base;

	@BeforeClass
	public static void start() throws Exception {
		// Port 0 lets the system pick a free port, and it is read back from the connector.
		server = new Server(0);
		WebAppContext app = new WebAppContext("src/main/webapp", "/daogen");
		// Parent-first loading shares ConfigSingleton with the web app, so the DAOGEN paths
		// changed below reach the servlets.
		app.setParentLoaderPriority(true);
		server.setHandler(app);
		server.start();
		base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/daogen/";
		// generated files go to the test's own work folder
		SourceBean daogen = (SourceBean) ConfigSingleton.getInstance().getAttribute("DAOGEN");
		// Each generator writes under work/<setting>. pathXMLFile is also the folder that the
		// file-writing servlets check names against by default.
		for (String path : new String[] { "pathXMLFile", "pathJavaSrc", "pathResourceBundle" })
			daogen.updAttribute(path, new File(work.getRoot(), path).getPath());
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	private static String out(String path) {
		return new File(work.getRoot(), path).getPath();
	}

	private static String request(String path, Map<String, String> form) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(base + path).openConnection();
		// A null form sends a GET. Otherwise setDoOutput makes HttpURLConnection send the body as
		// a POST.
		if (form != null) {
			StringBuilder body = new StringBuilder();
			// Keys are sent as they are and values URL-encoded, with LinkedHashMap keeping the
			// field order.
			for (Map.Entry<String, String> field : form.entrySet())
				body.append(body.length() == 0 ? "" : "&").append(field.getKey()).append('=')
						.append(URLEncoder.encode(field.getValue(), "UTF-8"));
			connection.setDoOutput(true);
			try (OutputStream os = connection.getOutputStream()) {
				os.write(body.toString().getBytes(StandardCharsets.UTF_8));
			}
		}
		assertEquals(200, connection.getResponseCode());
		try (InputStream is = connection.getInputStream()) {
			return new String(is.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private static String unescape(String text) {
		// &amp; is replaced last, so "&amp;lt;" becomes "&lt;" and not "<".
		return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "'").replace("&amp;", "&");
	}

	/** Posts the page's form with WRITE, as the browser sends it; returns the fields sent. */
	private static Map<String, String> submit(String page, String servlet) throws Exception {
		Map<String, String> form = new LinkedHashMap<String, String>();
		form.put("WRITE", "WRITE");
		// Only text inputs whose name is made of word characters and whose value is double-quoted
		// are picked up; other inputs are not sent.
		Matcher input = Pattern.compile("<input type=\"text\" name=\"(\\w+)\"[^>]*value=\"([^\"]*)\"").matcher(page);
		while (input.find())
			form.put(input.group(1), unescape(input.group(2)));
		// (?s) lets .*? cross lines. The newline right after the opening tag is dropped, as a
		// browser drops it.
		Matcher area = Pattern.compile("(?s)<textarea name=\"(\\w+)\"[^>]*>\\n?(.*?)</textarea>").matcher(page);
		while (area.find())
			form.put(area.group(1), unescape(area.group(2)));
		String answer = request("servlet/" + servlet, form);
		// Both checks are needed, because a page saving several files would show both messages if
		// one were refused.
		assertTrue(answer, answer.contains("scritto con successo") && !answer.contains("non scritto"));
		return form;
	}

	private static void assertSaved(Map<String, String> form, String source, String expectedFile) throws Exception {
		// The name field is filename for plain source, or <source>modulefilename as
		// ServletCreateCRUD pairs them, for example detailmodulefilename.
		assertEquals(out(expectedFile), form.get(source.equals("source") ? "filename" : source + "modulefilename"));
		// The file must hold exactly the text that was posted.
		assertEquals(form.get(source), new String(Files.readAllBytes(new File(out(expectedFile)).toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void xmlSourceShowsModuleAndWritesIt() throws Exception {
		String page = request("servlet/ServletCreateXMLSource?KEY=MODULES.MODULE&NAME=ListaClienti", null);
		assertTrue(page, page.contains("<MODULES>") && page.contains("REFERENCEDFILE=&quot;CLIENTI&quot;")
				&& page.contains("NAME=&quot;CL_CODICE&quot;"));
		assertSaved(submit(page, "ServletCreateXMLSource"), "source", "pathXMLFile/ListaClienti.xml");
	}

	@Test
	public void xmlSourceWithoutSaveOnlyShowsAndRefusesOutsideXmlFolder() throws Exception {
		String page = request("servlet/ServletCreateXMLSourceWithoutSave?KEY=MODULES.MODULE&NAME=ListaClienti", null);
		// The page shows no WRITE button, but a WRITE posted anyway must not put a file under
		// pathJavaSrc.
		assertTrue(page, page.contains("REFERENCEDFILE=&quot;CLIENTI&quot;") && !page.contains("WRITE"));
		Map<String, String> form = new LinkedHashMap<String, String>();
		form.put("WRITE", "WRITE");
		form.put("filename", out("pathJavaSrc/ListaClienti.xml"));
		form.put("source", "<X/>");
		assertTrue(request("servlet/ServletCreateXMLSourceWithoutSave", form).contains("non scritto"));
		assertFalse(new File(out("pathJavaSrc/ListaClienti.xml")).exists());
	}

	@Test
	public void xmlSourceWithoutSaveReportsAFailedWrite() throws Exception {
		Map<String, String> form = new LinkedHashMap<String, String>();
		form.put("WRITE", "WRITE");
		// The name holds & and <, so the answer must echo it escaped as well as report that it was
		// not written.
		form.put("filename", out("pathXMLFile/missing/Rossi & <Figli>.xml"));
		form.put("source", "<X/>");
		String answer = request("servlet/ServletCreateXMLSourceWithoutSave", form);
		assertTrue(answer, answer.contains("Rossi &amp; &lt;Figli&gt;.xml non scritto"));
	}

	@Test
	public void statementsFromSeedRows() throws Exception {
		String page = request("AdapterHTTP?ACTION_NAME=ActCreazioneStatements&CODAMBIENTE=ANAG&fileFisico=CLIENTI", null);
		assertTrue(page, page.contains("NAME=&quot;LIST_CLIENTI&quot;") && page.contains("T1.CLCOD AS CL_CODICE")
				&& page.contains("LEFT JOIN COMUNI TCOMUNE ON") && page.contains("TCOMUNE.CODES AS COMUNE_CL_DESCRIZIONE")
				&& page.contains("T1.CLFLANN = ?"));
		// CODAMBIENTE ANAG gives the subfolder anag, and fileFisico CLIENTI gives
		// statements_CLIENTI.xml.
		assertSaved(submit(page, "ServletCreateStatements"), "source", "pathXMLFile/anag/statements_CLIENTI.xml");
	}

	@Test
	public void javaSourceOfFile() throws Exception {
		String page = request("AdapterHTTP?ACTION_NAME=ActCreazioneJavaFile&CODAMBIENTE=ANAG&NOME=Anag&PCKG=it.demo.anag.clienti"
				+ "&PKGA=it.demo.anag&FILE=CLIENTI&PFLD=CL", null);
		assertTrue(page, page.contains("public class CLIENTIDAO extends AnagDAO")
				&& page.contains("DELETE_PARAMETERS = { &quot;TYPED_SERVICE_REQUEST.CL_CODICE&quot; }"));
		// PCKG it.demo.anag.clienti becomes the folders it/demo/anag/clienti under pathJavaSrc,
		// holding CLIENTIDAO.java.
		assertSaved(submit(page, "ServletCreateJavaSource"), "source", "pathJavaSrc/it/demo/anag/clienti/CLIENTIDAO.java");
	}

	@Test
	public void javaSourceOfAmbiente() throws Exception {
		String page = request("AdapterHTTP?ACTION_NAME=ActCreazioneJavaAmbiente&CODAMBIENTE=ANAG&NOME=Anag&PCKG=it.demo.anag", null);
		assertTrue(page, page.contains("public abstract class AnagDAO")
				&& page.contains("createDataField(&quot;&quot;, 93,new java.sql.Timestamp"));
		assertSaved(submit(page, "ServletCreateJavaSource"), "source", "pathJavaSrc/it/demo/anag/AnagDAO.java");
	}

	@Test
	public void resourceBundleOfAmbiente() throws Exception {
		String page = request("AdapterHTTP?ACTION_NAME=ActCreazioneResourceBundle&codAmbiente=ANAG", null);
		assertTrue(page, page.contains("# Clienti\nCL_CODICE=Codice cliente\n")
				&& page.contains("COMUNE_CL_DESCRIZIONE=Descrizione comune") && page.contains("CO_DESCRIZIONE=Descrizione comune"));
		assertSaved(submit(page, "ServletCreateResourceBundle"), "source", "pathResourceBundle/ANAG.properties");
	}

	@Test
	public void resourceBundleKeepsMarkupOfCodeAndDescriptions() throws Exception {
		String code = "R&<F> \"s\"";
		// DB_CLOSE_DELAY=-1 keeps the in-memory database after this connection closes, and INIT
		// runs the schema script on connecting.
		try (Connection connection = DriverManager.getConnection("jdbc:h2:mem:daogen;DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'classpath:db/daogen.sql'", "sa", "")) {
			connection.createStatement().executeUpdate("MERGE INTO FILES (CODAMBIENTE, FILEFISICO, DESCRIZIONEFILE, PREFISSOCAMPI)"
					+ " VALUES ('R&<F> \"s\"', 'DITTE', 'Ditte', 'DI')");
			connection.createStatement().executeUpdate("MERGE INTO CAMPI (CODAMBIENTE, FILEFISICO, PROGRESSIVO, DESCRIZIONECAMPO, CAMPOWEB, CODTIPO)"
					+ " VALUES ('R&<F> \"s\"', 'DITTE', 1, 'Rossi &amp; <Figli> \"sas\"', 'NOME', 1)");
		}
		String page = request("AdapterHTTP?ACTION_NAME=ActCreazioneResourceBundle&codAmbiente=" + URLEncoder.encode(code, "UTF-8"), null);
		Map<String, String> form = submit(page, "ServletCreateResourceBundle");
		// The description reaches the bundle as stored, with &amp; kept, neither escaped nor
		// unescaped.
		assertTrue(form.get("source"), form.get("source").contains("DI_NOME=Rossi &amp; <Figli> \"sas\"\n"));
		assertSaved(form, "source", "pathResourceBundle/" + code + ".properties");
	}

	@Test
	public void concurrentStatementsKeepTheirOwnTable() throws Exception {
		// In each round, a COMUNI request runs in the pool while the CLIENTI one runs here, so
		// both are in flight together.
		ExecutorService pool = Executors.newFixedThreadPool(2);
		try {
			for (int i = 0; i < 20; i++) {
				Future<String> comuni = pool.submit(() -> request("AdapterHTTP?ACTION_NAME=ActCreazioneStatements&CODAMBIENTE=ANAG&fileFisico=COMUNI", null));
				String clienti = request("AdapterHTTP?ACTION_NAME=ActCreazioneStatements&CODAMBIENTE=ANAG&fileFisico=CLIENTI", null);
				// Each answer must name its own table and never the other's T1 alias.
				assertTrue(clienti, clienti.contains("statements_CLIENTI.xml") && !clienti.contains("COMUNI T1"));
				assertTrue(comuni.get(), comuni.get().contains("statements_COMUNI.xml") && !comuni.get().contains("CLIENTI T1"));
			}
		} finally {
			pool.shutdown();
		}
	}

	@Test
	public void writeRefusesAFileOutsideTheGeneratorsFolder() throws Exception {
		// the XML folder is not the resource bundles' one; inside it, resourceBundleOfAmbiente writes
		Map<String, String> form = new LinkedHashMap<String, String>();
		form.put("WRITE", "WRITE");
		form.put("source", "A=1");
		// With no filename, the parameter reads as the text null. The check below also makes sure
		// no file named null appears in the working directory.
		assertTrue(request("servlet/ServletCreateResourceBundle", form).contains("File null non scritto"));
		form.put("filename", out("pathXMLFile/ANAG.properties"));
		assertTrue(request("servlet/ServletCreateResourceBundle", form).contains("non scritto"));
		assertFalse(new File(out("pathXMLFile/ANAG.properties")).exists() || new File("null").exists());
	}

	@Test
	public void lookupOfReferencedFile() throws Exception {
		String page = request("AdapterHTTP?ACTION_NAME=ActCreazioneLookup&PAGE_NAME=pagListaClienti&MODULENAME=ListaClienti", null);
		assertTrue(page, page.contains("NAME=&quot;ListaClientiLookup&quot;")
				&& page.contains("destid=&quot;CODICE&quot; showlens=&quot;TRUE&quot;")
				&& page.contains("destid=&quot;COMUNE&quot; showlens=&quot;FALSE&quot; sourceid=&quot;3&quot;"));
		assertSaved(submit(page, "ServletCreateLookup"), "source", "pathXMLFile/ListaClientiLookup.xml");
	}

	@Test
	public void crudShowsDetailModule() throws Exception {
		String page = request("AdapterHTTP?ACTION_NAME=ActCreazioneCRUD&CODAMBIENTE=ANAG&FILEFISICO=CLIENTI"
				+ "&POOLCONNESSIONE=DAOGEN_REPO&XMLPATH=anag", null);
		assertTrue(page, page.contains("MODULE CLASS=&quot;it.demo.anag.clienti.CLIENTIDetailModule&quot; NAME=&quot;DettaglioCLIENTI&quot;")
				&& page.contains("name=&quot;CL_RAGIONE&quot;") && page.contains("name=&quot;COMUNE_CL_DESCRIZIONE&quot;"));
		// ServletCreateCRUD posts each file as <prefix> and <prefix>modulefilename; detail is the
		// prefix checked here.
		assertSaved(submit(page, "ServletCreateCRUD"), "detail", "pathXMLFile/anag/modCLIENTIDetail.xml");
	}
}
