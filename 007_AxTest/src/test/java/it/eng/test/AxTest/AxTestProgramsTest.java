package it.eng.test.AxTest;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.function.Consumer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import it.eng.stubs.axisserver.AdapterAxisServer;

/** Runs the three programs against the stand-in of the remote AdapterAxis service and reads what they print. */
public class AxTestProgramsTest {

	@BeforeClass
	public static void startStandIn() throws Exception {
		AdapterAxisServer.start();
	}

	@AfterClass
	public static void stopStandIn() throws Exception {
		AdapterAxisServer.stop();
	}

	private static String output(Consumer<String[]> main) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// Autoflush and UTF-8 on both sides, so the accented text of the failure message reads
		// back as printed.
		System.setOut(new PrintStream(buffer, true, "UTF-8"));
		try {
			main.accept(new String[0]);
		} finally {
			// Restored even when the program throws, so later tests print to the real console.
			System.setOut(out);
		}
		return buffer.toString("UTF-8");
	}

	@Test
	public void axTestPrintsTheResponseToItsPage() throws Exception {
		assertEquals(String.format("<SERVICE_RESPONSE PAGE=\"PagGestioneEntita\" SUSPEND_RESUME_ID=\"300\"/>%n"),
			output(AxTest::main));
	}

	@Test
	public void axTestExtPrintsTheReplyToItsAction() throws Exception {
		assertEquals(String.format("il Web service ha risposto: <SERVICE_RESPONSE ACTION_NAME=\"ActTestMail\""
			+ " MITT=\"MITTENTE\" DEST=\"utente.prova@mail.example\" OGGETTO=\"Prova di invio mail da WebService\""
			+ " TESTO=\"Testo della mail\" CORID=\"1234567890\" APPNAME=\"Applic\" ABIKEY=\"10000\" hiddenF=\"true\""
			+ " SIGNATURE=\"N\"/>%n"), output(AxTestExt::main));
	}

	@Test
	public void axTestExtReportsTheServiceDown() throws Exception {
		// Started again in finally so later tests still find the service.
		AdapterAxisServer.stop();
		try {
			assertEquals(String.format("errore: l'invocazione del WS è fallita%n"), output(AxTestExt::main));
		} finally {
			AdapterAxisServer.start();
		}
	}

	@Test
	public void axTestSingleProxyKeepsTheSessionBetweenItsCalls() throws Exception {
		// NUMERO 2 on the second call shows the session was kept; without it both replies would
		// carry 1.
		assertEquals(String.format(" Response = [<SERVICE_RESPONSE ACTION_NAME=\"INCREMENTA_NUMERO\" NUMERO=\"1\"/>]%n"
			+ " Response = [<SERVICE_RESPONSE ACTION_NAME=\"INCREMENTA_NUMERO\" NUMERO=\"2\"/>]%n"),
			output(AxTestSingleProxy::main));
	}
}
