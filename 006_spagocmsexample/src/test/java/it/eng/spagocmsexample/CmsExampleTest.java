package it.eng.spagocmsexample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;

import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.annotations.ServletContainerInitializersStarter;
import org.eclipse.jetty.plus.annotation.ContainerInitializer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.util.resource.ResourceCollection;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The CMS example web app running in an embedded Jetty: each page through AdapterHTTP.
 */
public class CmsExampleTest {

	private static Server server;

	private static String adapter;

	@BeforeClass
	public static void start() throws Exception {
		// Keeps the session cookie, so consecutive page calls share one server session.
		CookieHandler.setDefault(new CookieManager());
		// Port 0 picks a free port, which is read back below.
		server = new Server(0);
		WebAppContext app = new WebAppContext();
		app.setContextPath("/");
		app.setBaseResource(new ResourceCollection(new String[] { "src/main/webapp", "../stubs/dtree" }));
		// The web app uses the classes of the test classpath.
		app.setParentLoaderPriority(true);
		// Without the JSP initializer, the pages' JSPs could not be compiled.
		app.setAttribute("org.eclipse.jetty.containerInitializers",
				Collections.singletonList(new ContainerInitializer(new JettyJasperInitializer(), null)));
		app.addBean(new ServletContainerInitializersStarter(app), true);
		server.setHandler(app);
		server.start();
		adapter = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/servlet/AdapterHTTP";
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	private static String read(HttpURLConnection c) throws IOException {
		// getInputStream throws for status 400 and above, so error pages are read from the error
		// stream.
		try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	private static String page(String query) throws IOException {
		// The query is appended unencoded, so callers encode it themselves (%3D for '=').
		return read((HttpURLConnection) new URL(adapter + "?PAGE=" + query).openConnection());
	}

	private static String upload(String father, String name, String text) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(adapter).openConnection();
		c.setDoOutput(true);
		// The fields and the text must never contain "--XyZ", or the body would be split in the
		// wrong place.
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ");
		StringBuilder body = new StringBuilder();
		for (String[] f : new String[][] { { "PAGE", "UploadPage" }, { "pathFather", father }, { "properties", "kind=note" } })
			body.append("--XyZ\r\nContent-Disposition: form-data; name=\"" + f[0] + "\"\r\n\r\n" + f[1] + "\r\n");
		body.append("--XyZ\r\nContent-Disposition: form-data; name=\"uploadFile\"; filename=\"" + name + "\"\r\n\r\n" + text + "\r\n--XyZ--\r\n");
		c.getOutputStream().write(body.toString().getBytes("UTF-8"));
		return read(c);
	}

	/** the tree entry TreeTag writes for a node */
	private static String entry(String name, String path, String type) {
		// Quotes are escaped with a backslash, as in the script the tag writes.
		return "'" + name + "', 'javascript:selectElement(\\'" + path + "\\', \\'" + type + "\\')'";
	}

	@Test
	public void initShowsTheTreeAtRoot() throws Exception {
		String html = page("InitPage");
		// All tests share one repository, so each test uses its own folder names.
		assertTrue(html, html.contains("treeCMS.add(1,0,'/root', 'javascript:selectElement(\\'/\\', \\'container\\')'"));
		assertTrue(html, html.contains("document.write(treeCMS);") && html.contains("Folder /"));
	}

	@Test
	public void addFolderAppearsInTheTree() throws Exception {
		String html = page("AddFolderPage&pathAncestor=/&nameFolder=added&properties=owner%3Dann");
		assertTrue(html, html.contains(entry("added", "/added", "container")));
	}

	@Test
	public void openFolderOpensAlongThePath() throws Exception {
		page("AddFolderPage&pathAncestor=/&nameFolder=o&properties=");
		page("AddFolderPage&pathAncestor=/o&nameFolder=inner&properties=");
		// The tree starts collapsed; the nested folder shows only after it is opened.
		assertFalse(page("InitPage").contains(entry("inner", "/o/inner", "container")));
		String html = page("OpenFolderPage&pathToOpen=/o/inner");
		assertTrue(html, html.contains(entry("inner", "/o/inner", "container")) && html.contains("Folder /o/inner"));
	}

	@Test
	public void uploadAddsAFileThenANewVersion() throws Exception {
		page("AddFolderPage&pathAncestor=/&nameFolder=up&properties=");
		assertTrue(upload("/up", "a.txt", "one").contains(entry("a.txt", "/up/a.txt", "content")));
		upload("/up", "a.txt", "two");
		String html = page("ShowDetailsPage&path=/up/a.txt");
		// Two uploads of the same file give versions 1.0 and 1.1.
		assertTrue(html, html.contains("<td>1.0</td>") && html.contains("<td>1.1</td>"));
		// a folder that does not exist: error 14 on the error page
		assertTrue(upload("/nowhere", "b.txt", "x").contains("ERROR: The upload of the file failed"));
	}

	@Test
	public void setOnTheRootIsRefused() throws Exception {
		// no folder name, no file: the path is "/", the root of the repository
		page("AddFolderPage&pathAncestor=/&nameFolder=&properties=owner%3Droot");
		assertTrue(upload("/", "", "").contains("ERROR: The upload of the file failed"));
		String html = page("ShowDetailsPage&path=/");
		assertTrue(html, html.contains("<h3>container </h3>") && !html.contains("<th>owner</th>") && !html.contains("<th>kind</th>"));
	}

	@Test
	public void showContentSendsTheBytesOfAVersion() throws Exception {
		page("AddFolderPage&pathAncestor=/&nameFolder=sc&properties=");
		upload("/sc", "x.txt", "old");
		upload("/sc", "x.txt", "new");
		HttpURLConnection c = (HttpURLConnection) new URL(adapter + "?PAGE=ShowContentPage&path=/sc/x.txt").openConnection();
		assertEquals("new", read(c));
		assertTrue(c.getContentType().startsWith("text/plain"));
		// With a version, the content is read from that version's frozen state.
		assertEquals("old", page("ShowContentPage&path=/sc/x.txt&version=1.0"));
	}

	@Test
	public void showDetailsShowsPathPropertiesAndVersions() throws Exception {
		page("AddFolderPage&pathAncestor=/&nameFolder=det&properties=owner%3Dann%3Bteam%3Dweb");
		String html = page("ShowDetailsPage&path=/det");
		assertTrue(html, html.contains("<h3>container det</h3>") && html.contains("<td>/det</td>"));
		assertTrue(html, html.contains("<th>owner</th><td>ann</td>") && html.contains("<th>team</th><td>web</td>"));
		assertTrue(html, html.contains("versionToErase=1.0") && !html.contains("ShowContentPage"));
	}

	@Test
	public void eraseVersionRemovesOneVersion() throws Exception {
		page("AddFolderPage&pathAncestor=/&nameFolder=ev&properties=");
		upload("/ev", "v.txt", "first");
		upload("/ev", "v.txt", "second");
		page("EraseVersionPage&pathToErase=/ev/v.txt&versionToErase=1.0");
		String html = page("ShowDetailsPage&path=/ev/v.txt");
		assertTrue(html, html.contains("versionToErase=1.1") && !html.contains("versionToErase=1.0"));
		// A relative path is rejected while the operation is built.
		assertTrue(page("EraseVersionPage&pathToErase=ev&versionToErase=1.0").contains("ERROR: The path is not valid"));
	}

	@Test
	public void restoreMakesAnOlderVersionCurrent() throws Exception {
		page("AddFolderPage&pathAncestor=/&nameFolder=rs&properties=");
		upload("/rs", "r.txt", "first");
		upload("/rs", "r.txt", "second");
		page("RestorePage&pathToRestore=/rs/r.txt&versionToRestore=1.0");
		assertEquals("first", page("ShowContentPage&path=/rs/r.txt"));
		// The double slash produces an empty name, which Path rejects.
		assertTrue(page("RestorePage&pathToRestore=/rs//r.txt&versionToRestore=1.0").contains("ERROR: The path is not valid"));
	}

	@Test
	public void eraseRemovesTheNodeAndReopensTheParent() throws Exception {
		page("AddFolderPage&pathAncestor=/&nameFolder=er&properties=");
		page("AddFolderPage&pathAncestor=/er&nameFolder=gone&properties=");
		String html = page("ErasePage&pathToErase=/er/gone");
		assertTrue(html, html.contains("Folder /er") && !html.contains("gone"));
	}

	@Test
	public void searchListsTheMatchingNodes() throws Exception {
		page("AddFolderPage&pathAncestor=/&nameFolder=found&properties=color%3Dgreen");
		// Finds nodes by a user property's name and value.
		String html = page("SearchPage&nameProp=color&valueProp=green");
		assertTrue(html, html.contains("Search result: 1 nodes") && html.contains(">/found</a>"));
		assertTrue(page("SearchPage&xPathQuery=//found").contains(">/found</a>"));
		assertTrue(page("SearchPage&xPathQuery=//[").contains("ERROR: The search failed: check the query"));
	}
}
