package stubs.ejbcontainer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import it.eng.spago.dispatching.jmschannel.AdapterJMSProxy;
import it.eng.spago.dispatching.jmschannel.AdapterJMSProxyWAS;
import it.eng.spago.dispatching.jmschannel.JmsAdapterMDB;
import it.eng.spago.dispatching.jmschannel.JmsAdapterMDBnoTX;

import java.io.File;
import java.nio.file.Files;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.DeliveryMode;
import javax.jms.Destination;
import javax.jms.MessageConsumer;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.naming.InitialContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The senders and the beans of 005_jmschannel on the stand-in container (app/WEB-INF/conf).
 */
public class JmsChannelTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private EjbContainer container = new EjbContainer();
	private Connection connection;
	private Session session;
	private File out;

	@Before
	public void start() throws Exception {
		container.start();
		connection = ((ConnectionFactory) new InitialContext().lookup("ConnectionFactory")).createConnection();
		connection.start();
		session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
		out = new File(tmp.getRoot(), "out.txt");
	}

	@After
	public void stop() throws Exception {
		connection.close();
		container.stop();
	}

	private MessageConsumer consumer(String queue) throws Exception {
		return session.createConsumer((Destination) new InitialContext().lookup(queue));
	}

	private String request(String text) {
		return "<SERVICE_REQUEST ACTION_NAME=\"WRITE_REQUEST\" nomeFile=\"" + out + "\" TEXT=\"" + text + "\"/>";
	}

	@Test
	public void proxySendsOneTextMessageToTheConfiguredQueue() throws Exception {
		MessageConsumer consumer = consumer("AdapterQueue");
		new AdapterJMSProxy("ADAPTER_QUEUE").sendMessage("uno");
		assertEquals("uno", ((TextMessage) consumer.receive(5000)).getText());
		assertNull(consumer.receive(300));
	}

	@Test
	public void proxyWASSendsOneTextMessageToTheNamedQueue() throws Exception {
		MessageConsumer consumer = consumer("AdapterQueueNoTX");
		new AdapterJMSProxyWAS().sendMessage("ConnectionFactory", "AdapterQueueNoTX", "due");
		TextMessage message = (TextMessage) consumer.receive(5000);
		assertEquals("due", message.getText());
		assertEquals(DeliveryMode.PERSISTENT, message.getJMSDeliveryMode());
		assertNull(consumer.receive(300));
	}

	@Test
	public void mdbRunsTheActionInATransactionThatCommits() throws Exception {
		container.deploy(new JmsAdapterMDB(), "AdapterQueue");
		new AdapterJMSProxy("ADAPTER_QUEUE").sendMessage(request("tre"));
		assertEquals("JmsAdapterMDB <- " + request("tre") + "  |  transaction: begin, commit", container.next());
		assertEquals("tre", new String(Files.readAllBytes(out.toPath())));
	}

	@Test
	public void mdbRollsBackWhenTheActionFails() throws Exception {
		container.deploy(new JmsAdapterMDB(), "AdapterQueue");
		String unwritable = request("cinque").replace(out.toString(), new File(out, "missing.txt").toString());
		new AdapterJMSProxy("ADAPTER_QUEUE").sendMessage(unwritable);
		assertEquals("JmsAdapterMDB <- " + unwritable + "  |  transaction: begin, rollback", container.next());
	}

	@Test
	public void mdbNoTXRunsTheActionWithoutTransaction() throws Exception {
		container.deploy(new JmsAdapterMDBnoTX(), "AdapterQueueNoTX");
		new AdapterJMSProxyWAS().sendMessage("ConnectionFactory", "AdapterQueueNoTX", request("quattro"));
		assertEquals("JmsAdapterMDBnoTX <- " + request("quattro") + "  |  no transaction", container.next());
		assertEquals("quattro", new String(Files.readAllBytes(out.toPath())));
	}

	@Test
	public void aMessageThatIsNotTextIsLeftAlone() throws Exception {
		container.deploy(new JmsAdapterMDB(), "AdapterQueue");
		session.createProducer((Destination) new InitialContext().lookup("AdapterQueue")).send(session.createBytesMessage());
		assertEquals("JmsAdapterMDB <- ActiveMQBytesMessage  |  no transaction", container.next());
	}
}
