package it.eng.spagoexample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The example web app on an embedded Jetty (free port), from a copy of src/main/webapp so the
 * reload test can edit its configuration.
 */
public class ExampleWebAppTest {

	private static Server server;
	private static Path webapp;
	private static String base;

	@BeforeClass
	public static void start() throws Exception {
		// Runs from a copy because reloadServletListsReloadsAndDumps rewrites example.xml;
		// src/main/webapp stays unchanged.
		webapp = Files.createTempDirectory("spago-example");
		Path source = Paths.get("src/main/webapp");
		try (Stream<Path> paths = Files.walk(source)) {
			for (Path path : (Iterable<Path>) paths::iterator) {
				Path target = webapp.resolve(source.relativize(path).toString());
				// walk visits a directory before its contents, so every folder exists before files
				// are copied into it.
				if (Files.isDirectory(path))
					Files.createDirectories(target);
				else
					Files.copy(path, target);
			}
		}
		// Port 0 lets the system choose a free port, which base reads back after start.
		server = new Server(0);
		// Annotation processing is added before jetty-web.xml processing so servlet container
		// initializers and annotated classes are found.
		Configuration.ClassList.setServerDefault(server).addBefore("org.eclipse.jetty.webapp.JettyWebXmlConfiguration",
				"org.eclipse.jetty.annotations.AnnotationConfiguration");
		WebAppContext context = new WebAppContext(webapp.toString(), "/example");
		// Classes are loaded from the test class path before WEB-INF.
		context.setParentLoaderPriority(true);
		server.setHandler(context);
		server.start();
		base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/example/";
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	private static String read(HttpURLConnection connection) throws Exception {
		// Any status other than 200 fails before the body is read.
		assertEquals(200, connection.getResponseCode());
		try (InputStream in = connection.getInputStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			return out.toString("UTF-8");
		}
	}

	private static String get(String path) throws Exception {
		return read((HttpURLConnection) new URL(base + path).openConnection());
	}

	@Test
	public void pageRunsItsModuleAndTheJspShowsTheRows() throws Exception {
		String page = get("AdapterHTTP?PAGE=ITEMS_PAGE");
		assertTrue(page, page.contains("<h1>PAGE ITEMS_PAGE</h1>"));
		assertTrue(page, page.contains("<td>1</td><td>Alfa</td>") && page.contains("<td>3</td><td>Gamma</td>"));
	}

	@Test
	public void unknownPageIsAServerError() throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(base + "AdapterHTTP?PAGE=NO_SUCH_PAGE").openConnection();
		// An unknown PAGE gives 500, not 404.
		assertEquals(500, connection.getResponseCode());
	}

	@Test
	public void actionWritesTheCsvAndReachesItsPublisher() throws Exception {
		String page = get("AdapterHTTP?ACTION_NAME=EXPORT_ITEMS&formatoRecord=CSV&separator=%3B");
		assertTrue(page, page.contains("<h1>ACTION EXPORT_ITEMS</h1>") && page.contains("Exported 3 rows"));
		// 16 is the length of <span id="file">; the path runs up to the first </span>.
		String file = page.substring(page.indexOf("<span id=\"file\">") + 16, page.indexOf("</span>"));
		// Three rows, each field followed by the ";" separator, with lines ending in \n.
		assertEquals("1;Alfa;\n2;Beta;\n3;Gamma;\n", new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
	}

	@Test
	public void failingActionGoesToTheErrorPublisher() throws Exception {
		// no formatoRecord: the IFS export fails, the error lands on the handler, ExportPublisher picks "error"
		String page = get("AdapterHTTP?ACTION_NAME=EXPORT_ITEMS");
		assertTrue(page, page.contains("<h1>Errors</h1>") && page.contains("<li>ERROR: "));
	}

	@Test
	public void multipartFormGivesFileDataAndFileName() throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(base + "AdapterHTTP").openConnection();
		connection.setDoOutput(true);
		// The boundary must match the one used in the body.
		connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ");
		// Part f uploads a.txt holding the 5 bytes of "hello".
		String body = "--XyZ\r\nContent-Disposition: form-data; name=\"PAGE\"\r\n\r\nITEMS_PAGE\r\n"
				+ "--XyZ\r\nContent-Disposition: form-data; name=\"f\"; filename=\"a.txt\"\r\n"
				+ "Content-Type: text/plain\r\n\r\nhello\r\n--XyZ--\r\n";
		try (OutputStream out = connection.getOutputStream()) {
			out.write(body.getBytes(StandardCharsets.UTF_8));
		}
		String page = read(connection);
		assertTrue(page, page.contains("<h1>PAGE ITEMS_PAGE</h1>") && page.contains("Uploaded a.txt: 5 bytes"));
	}

	@Test
	public void ajaxServletAnswersIdAndTheActionResponse() throws Exception {
		String answer = get("AjaxServlet?ACTION_NAME=EXPORT_ITEMS&id=7&formatoRecord=CSV&separator=%3B");
		// The answer is the id, then "|", then the action's SERVICE_RESPONSE as XML.
		assertTrue(answer, answer.startsWith("7|<SERVICE_RESPONSE ROW_COUNT=\"3\""));
		assertTrue(answer, answer.contains("<ROW ID=\"2\" NAME=\"Beta\"/>"));
	}

	@Test
	public void ajaxServletEscapesTheId() throws Exception {
		String answer = get("AjaxServlet?ACTION_NAME=EXPORT_ITEMS&id=Rossi%20%26%20%3CFigli%3E%20%22sas%22&formatoRecord=CSV&separator=%3B");
		assertTrue(answer, answer.startsWith("Rossi &amp; &lt;Figli&gt; &quot;sas&quot;|<SERVICE_RESPONSE ROW_COUNT=\"3\""));
	}

	@Test
	public void reloadServletListsReloadsAndDumps() throws Exception {
		assertTrue(get("ReloadServlet?list=MODULE_NAME").startsWith("ITEMS_PAGE - ItemsModule\n"));
		// An unknown list value is answered with a message, still with status 200.
		assertTrue(get("ReloadServlet?list=X").startsWith("Parametro X NON implementato."));
		Path conf = webapp.resolve("WEB-INF/conf/example.xml");
		String xml = new String(Files.readAllBytes(conf), StandardCharsets.UTF_8);
		Files.write(conf, xml.replace("<PAGES>", "<PAGES><PAGE NAME=\"NEW_PAGE\"><MODULES><MODULE NAME=\"ItemsModule\"/></MODULES></PAGE>")
				.getBytes(StandardCharsets.UTF_8));
		// Editing the file has no effect until ReloadServlet is called without parameters.
		assertFalse(get("ReloadServlet?list=MODULE_NAME").contains("NEW_PAGE"));
		assertEquals("Configuration reloaded successfully", get("ReloadServlet").trim());
		assertTrue(get("ReloadServlet?list=MODULE_NAME").contains("NEW_PAGE - ItemsModule"));
		String dump = get("ReloadServlet?dump=TRUE");
		assertTrue(dump, dump.startsWith("<ROOT>") && dump.contains("<PAGE NAME=\"NEW_PAGE\">"));
	}
}
