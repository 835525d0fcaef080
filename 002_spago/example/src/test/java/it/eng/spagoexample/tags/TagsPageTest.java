package it.eng.spagoexample.tags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import it.eng.spago.configuration.ConfigSingleton;
import it.eng.spago.tags.StringWriterTag;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.regex.Pattern;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * jsp/tags.jsp rendered through AdapterHTTP on an embedded Jetty (free port), one test per tag or group of tags.
 */
public class TagsPageTest {

	private static Server server;
	private static String base;
	/**
	 * Session cookie of the current test; null starts a new session. JUnit creates a new instance
	 * per test, so every test starts without one.
	 */
	private String cookie;

	@BeforeClass
	public static void start() throws Exception {
		server = new Server(0);
		Configuration.ClassList.setServerDefault(server).addBefore("org.eclipse.jetty.webapp.JettyWebXmlConfiguration",
				"org.eclipse.jetty.annotations.AnnotationConfiguration");
		WebAppContext context = new WebAppContext("src/main/webapp", "/tags");
		context.setParentLoaderPriority(true);
		// the tag library descriptor of spago-web (jar or classes folder on the class path)
		context.setAttribute("org.eclipse.jetty.server.webapp.ContainerIncludeJarPattern", ".*/spago-web[^/]*\\.jar$|.*/002_spago/target[^/]*/classes/?$");
		server.setHandler(context);
		server.start();
		ConfigSingleton.release();
		base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/tags/AdapterHTTP?";
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	/** The page, within this test's session. */
	private String get(String query) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(base + query).openConnection();
		if (cookie != null)
			connection.setRequestProperty("Cookie", cookie);
		assertEquals(200, connection.getResponseCode());
		if (connection.getHeaderField("Set-Cookie") != null)
			cookie = connection.getHeaderField("Set-Cookie").split(";")[0];
		try (InputStream in = connection.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private static int count(String text, String part) {
		// Pattern.quote treats the markup literally, and limit -1 keeps trailing empty pieces so a
		// match at the end counts: "ab" in "xab" gives 2 pieces, count 1.
		return text.split(Pattern.quote(part), -1).length - 1;
	}

	@Test
	public void listShowsOneRowPerRowWithTheColumnsAndTheFilterBox() throws Exception {
		// "a" matches Anna, Carla, Dario and Elena, but only 3 rows appear, which is the page
		// size.
		String page = get("PAGE=TAGS_PAGE&FILTER_NOME=a&ZONA=NORD");
		// Rows alternate between the pari and dispari classes, so both are counted.
		assertEquals(3, count(page, "<tr class=\"pari\">") + count(page, "<tr class=\"dispari\">"));
		assertTrue(page, page.contains(">CODICE</th>") && page.contains("width=\"50%\">NOME</th>") && page.contains(">NASCITA</th>"));
		assertTrue(page, page.contains("<td class=\"text\"> Anna</td>") && page.contains("<td class=\"date\"> 31/01/1980</td>"));
		assertTrue(page, page.contains("name=\"FILTER_NOME\"size=\"10\" onkeyup=\"this.value=this.value.toUpperCase();\" value=\"a\">"));
		assertTrue(page, page.contains("ondblclick=\"CalendarioArcaStart(event,'FILTER_NASCITA'"));
		assertTrue(page, page.contains("<input type=\"hidden\" name=\"ZONA\" id=\"ZONA\" value=\"NORD\""));
		// nothing of this session's list shows on a new session's resume page
		get("PAGE=TAGS_PAGE&LIST_PAGE=2");
		// Dropping the cookie starts a new session.
		cookie = null;
		page = get("PAGE=TAGS_RESUME_PAGE");
		assertFalse(page, page.contains("TB_Detail") || page.contains("> Elena</td>") || page.contains("value=\"TagsPeople\""));
	}

	@Test
	public void selectAndDeleteCaptionsFollowTheProfileAndTheCondition() throws Exception {
		String page = get("PAGE=TAGS_PAGE");
		assertTrue(page, page.contains("<a href=\"#\" class=\"edit\" onclick=\"goConfirm('Aprire il dettaglio?','CODICE=B2&PAGE=TAGS_PAGE&MODULE=TagsPeople&MESSAGE=DETAIL_SELECT&','FALSE','FALSE','f1','PLAIN'); return false;\">"));
		assertTrue(page, page.contains("class=\"delete\" onclick=\"goConfirm('Eliminare la riga?','CODICE=C3&PAGE=TAGS_PAGE&MODULE=TagsPeople&MESSAGE=LIST_DELETE&NAVIGATOR_DISABLED=TRUE&','TRUE'"));
		// CONDITION VALUE="A,C": no delete link for B2
		assertFalse(page, page.contains("CODICE=B2&PAGE=TAGS_PAGE&MODULE=TagsPeople&MESSAGE=LIST_DELETE"));
		// With SHOWLOOKUP, the caption becomes SCEGLI and carries LOOKUPNAME.
		page = get("PAGE=TAGS_PAGE&SHOWLOOKUP=TRUE&LOOKUPNAME=TagsLookup");
		assertTrue(page, page.contains("class=\"SCEGLI\" onclick=\"goConfirm('Confermare la scelta?','LOOKUPNAME=TagsLookup&PAGE=TAGS_PAGE")
				&& page.contains("alt=\"Scegli\""));
	}

	@Test
	public void sliderPagesThroughThePagedList() throws Exception {
		String first = get("PAGE=TAGS_PAGE");
		// Five people at three per page give two pages; on the first page, the first-page button
		// is disabled.
		assertTrue(first, first.contains("<td class=\"paginaprimaDisabled\">") && first.contains("value=\"1 di 2\""));
		assertTrue(first, first.contains("callPagination('TAGS_PAGE','LIST_PAGE&LIST_PAGE=2','f1');"));
		String second = get("PAGE=TAGS_PAGE&LIST_PAGE=2");
		assertTrue(second, second.contains("value=\"2 di 2\"") && second.contains("<td class=\"paginaultimaDisabled\">"));
		assertTrue(second, second.contains("> Elena</td>") && !second.contains("> Anna</td>"));
	}

	@Test
	public void comboMarksTheRequestedValueSelected() throws Exception {
		String page = get("PAGE=TAGS_PAGE&CODICE=B2");
		assertTrue(page, page.contains("<select class=\"combo\" name=\"CODICE\" >\n\t<option value=\"\"></option>\n"));
		// B2 from the request is the selected option.
		assertTrue(page, page.contains("<option value=\"A1\"   >Anna</option>\n\t<option value=\"B2\"  selected  >Bruno</option>"));
	}

	@Test
	public void comboFilterEscapesTheOptionText() throws Exception {
		String page = get("PAGE=TAGS_PAGE");
		assertTrue(page, page.contains("value = \"R\">ROSSI &amp; &lt;FIGLI&gt; &quot;SAS&quot;</option>"));
	}

	@Test
	public void menuShowsTheConfiguredEntries() throws Exception {
		String page = get("PAGE=TAGS_PAGE");
		assertTrue(page, page.contains("<ul id=\"menu\">\n<li>Esempio</li>\n<ol class=\"active\">\n<li>- <a href=\"AdapterHTTP?PAGE=ITEMS_PAGE&AF_STPROC=1\" title=\"Articoli dal database\""));
		// ALT from DEFAULT.MODULE.MENUS...
		assertTrue(page, page.contains("<a href=\"AdapterHTTP?PAGE=TAGS_PAGE&AF_STPROC=1\" title=\"Vai alla pagina\""));
		assertTrue(page, page.contains("<li>- <a href=\"AdapterHTTP?PAGE=TAGS_RESUME_PAGE&AF_STPROC=1\" title=\"Pagina ripresa\""));
	}

	@Test
	public void tabsAreActiveEnabledOrDisabledByRequest() throws Exception {
		String page = get("PAGE=TAGS_PAGE");
		assertTrue(page, page.contains("<td class=\"BANNERON\" NOWRAP onclick=\"impostaSpecia(this);goConfirm('Confermi ?','MODULE=TagsPeople&NAVIGATOR_DISABLED=TRUE',"));
		// With neither CODICE nor ZONA in the request, both tabs are disabled.
		assertTrue(page, page.contains("<td NOWRAP class=\"BANNERDIS\">Scheda</td>") && page.contains("<td NOWRAP class=\"BANNERDIS\">Zona</td>"));
		page = get("PAGE=TAGS_PAGE&CODICE=B2&ZONA=NORD");
		// With CODICE and ZONA in the request, both tabs become clickable.
		assertTrue(page, page.contains("appendElementToForm('f1','MODULE','TagsCard');setCommonParameters('f1');f1.submit();\" >Scheda</td>"));
		assertTrue(page, page.contains("appendElementToForm('f1','TAB','ZONA');setCommonParameters('f1');f1.submit();\" >Zona</td>"));
	}

	@Test
	public void requestTagsWriteHiddenFieldsAndValues() throws Exception {
		// ZONA carries markup, and NOTA carries markup and a newline; the value output escapes "<"
		// and turns the newline into <br>.
		String page = get("PAGE=TAGS_PAGE&ZONA=%3Cb%3E&NOTA=a%3Cb%0Ac");
		assertTrue(page, page.contains("<input type=\"hidden\" name=\"CURRENT_PAGE\" id=\"CURRENT_PAGE\" value=\"TAGS_PAGE\" tabindex=\"0\">"
				+ "<input type=\"hidden\" name=\"CURRENT_MODULE\" id=\"CURRENT_MODULE\" value=\"TagsPeople\" tabindex=\"0\">"));
		// PAGE itself is not written back as a hidden field.
		assertTrue(page, page.contains("\n<input type=\"hidden\" name=\"ZONA\" id=\"ZONA\" value=\"&lt;b&gt;\">") && !page.contains("name=\"PAGE\""));
		assertTrue(page, page.contains("<p id=\"zona\">&lt;b&gt;</p>"));
		assertTrue(page, page.contains("<p id=\"nota\">a&#60;b<br>c</p>"));
	}

	@Test
	public void saveRequestKeepsParametersNamedLikePartOfAnExcludedKey() throws Exception {
		String page = get("PAGE=TAGS_PAGE&NAME=Rossi&TYPE=B");
		assertTrue(page, page.contains("<input type=\"hidden\" name=\"NAME\" id=\"NAME\" value=\"Rossi\">")
				&& page.contains("<input type=\"hidden\" name=\"TYPE\" id=\"TYPE\" value=\"B\">"));
	}

	@Test
	public void stringWriterTagsFormatDatesApartInConcurrentRequests() throws Exception {
		// Each thread formats its own date 20000 times, so a result showing the other thread's
		// date fails the test.
		ExecutorService threads = Executors.newFixedThreadPool(2);
		List<Future<Boolean>> results = new ArrayList<Future<Boolean>>();
		for (String day : new String[] { "31/01/1980", "15/06/2001" }) {
			// Parsed with the same dd/MM/yyyy pattern that the tag is expected to print.
			Date date = new SimpleDateFormat("dd/MM/yyyy").parse(day);
			results.add(threads.submit(() -> {
				StringWriterTag tag = new StringWriterTag();
				for (int i = 0; i < 20000; i++) {
					tag.setString(date);
					if (!day.equals(tag.getString()))
						return false;
				}
				return true;
			}));
		}
		threads.shutdown();
		for (Future<Boolean> result : results)
			assertTrue(result.get());
	}

	@Test
	public void textTagsWriteMessagesAndResourcePath() throws Exception {
		// "an" matches Anna only, hence "1 persone trovate".
		String page = get("PAGE=TAGS_PAGE&FILTER_NOME=an");
		assertTrue(page, page.contains("<title>Persone</title>"));
		assertTrue(page, page.contains("<div id=\"messages\"><div class=\"messages\">\n<p class=\"information\">1 persone trovate</p>\n</div>\n</div>"));
		assertTrue(page, page.contains("<p id=\"resources\">.</p>") && page.contains("<p id=\"nota\">-</p>"));
	}

	@Test
	public void suspendResumeBringsBackTheSuspendedResponse() throws Exception {
		// Before any TAGS_PAGE request in the session, nothing is suspended.
		assertFalse(get("PAGE=TAGS_RESUME_PAGE").contains("TB_Detail"));
		cookie = null;
		get("PAGE=TAGS_PAGE&CODICE=C3");
		String page = get("PAGE=TAGS_RESUME_PAGE");
		// the suspended request comes back too: CODICE=C3 is selected again
		assertTrue(page, page.contains("<td class=\"text\"> Anna</td>") && page.contains("<option value=\"C3\"  selected  >Carla</option>"));
		// the profile grants TAGS_PAGE only: no caption link on the resumed page
		assertTrue(page, page.contains("<tr class=\"pari\">\n<td>\n\t<img class=\"trasparente\" src=\"./spago/img/trasparente.gif\" alt=\"Dettaglio\"/>"));
	}
}
