package stubs.ejbcontainer;

import it.eng.spago.base.SourceBean;
import it.eng.spago.dispatching.jmschannel.AdapterJMSProxy;
import it.eng.spago.dispatching.jmschannel.AdapterJMSProxyWAS;
import it.eng.spago.dispatching.jmschannel.JmsAdapterMDB;
import it.eng.spago.dispatching.jmschannel.JmsAdapterMDBnoTX;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.ejb.MessageDrivenBean;
import javax.ejb.MessageDrivenContext;
import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.Destination;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.naming.InitialContext;
import javax.transaction.UserTransaction;

import org.apache.activemq.broker.BrokerService;

/**
 * Stand-in for the EJB container of an application server, which hosts the message-driven beans of
 * 005_jmschannel (none is served here). It starts the embedded ActiveMQ broker, reached through
 * ActiveMQ's JNDI initial-context factory (jndi.properties), creates each MDB, hands it a
 * MessageDrivenContext whose UserTransaction does begin/commit/rollback, calls ejbCreate, registers
 * it as the MessageListener of its queue and calls ejbRemove on shutdown.
 * <p>
 * main deploys both MDBs and sends each text of the command line through AdapterJMSProxy (to
 * JmsAdapterMDB) and AdapterJMSProxyWAS (to JmsAdapterMDBnoTX), then prints what the beans ran.
 * The configuration (ConfigSingleton root path, system property spago.root) is app/WEB-INF/conf.
 */
public class EjbContainer {

	private final BrokerService broker = new BrokerService();
	private final List<MessageDrivenBean> beans = new ArrayList<>();
	private final BlockingQueue<String> ran = new LinkedBlockingQueue<>();
	private Connection connection;

	public void start() throws Exception {
		broker.setBrokerName("localhost");
		broker.setPersistent(false);
		broker.setUseJmx(false);
		broker.start();
		connection = ((ConnectionFactory) new InitialContext().lookup("ConnectionFactory")).createConnection();
		connection.start();
	}

	/**
	 * Deploys the bean on the queue of the given JNDI name; each message it got is then told by next().
	 */
	public void deploy(MessageDrivenBean bean, String queue) throws Exception {
		Transaction transaction = new Transaction();
		bean.setMessageDrivenContext((MessageDrivenContext) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { MessageDrivenContext.class }, (proxy, method, args) -> {
					if (method.getName().equals("getUserTransaction"))
						return transaction;
					throw new IllegalStateException(method.getName() + ": not offered by the stand-in container");
				}));
		bean.getClass().getMethod("ejbCreate").invoke(bean);
		beans.add(bean);
		Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
		session.createConsumer((Destination) new InitialContext().lookup(queue)).setMessageListener(message -> {
			transaction.calls.clear();
			((MessageListener) bean).onMessage(message);
			ran.add(bean.getClass().getSimpleName() + " <- " + describe(message) + "  |  "
					+ (transaction.calls.isEmpty() ? "no transaction" : "transaction: " + String.join(", ", transaction.calls)));
		});
	}

	/**
	 * What a bean ran for the next message delivered (null after 10 s without one).
	 */
	public String next() throws InterruptedException {
		return ran.poll(10, TimeUnit.SECONDS);
	}

	public void stop() throws Exception {
		connection.close();
		for (MessageDrivenBean bean : beans)
			bean.ejbRemove();
		broker.stop();
	}

	private static String describe(Message message) {
		try {
			return message instanceof TextMessage ? ((TextMessage) message).getText() : message.getClass().getSimpleName();
		} catch (Exception e) {
			return e.toString();
		}
	}

	/**
	 * The bean-managed transaction of one bean; calls holds those of the current message.
	 */
	static class Transaction implements UserTransaction {

		final List<String> calls = new ArrayList<>();

		/**
		 * Only records the call, unlike JTA, where begin starts a transaction and throws
		 * NotSupportedException if one is already active.
		 */
		public void begin() {
			calls.add("begin");
		}

		public void commit() {
			calls.add("commit");
		}

		public void rollback() {
			calls.add("rollback");
		}

		/**
		 * Throws here, unlike JTA, which marks the current transaction so it can only roll back.
		 */
		public void setRollbackOnly() {
			throw new UnsupportedOperationException("setRollbackOnly: not offered by the stand-in container");
		}

		public int getStatus() {
			throw new UnsupportedOperationException("getStatus: not offered by the stand-in container");
		}

		/**
		 * The timeout is ignored here; JTA applies it to transactions begun afterwards.
		 */
		public void setTransactionTimeout(int seconds) {
		}
	}

	public static void main(String[] args) throws Exception {
		EjbContainer container = new EjbContainer();
		container.start();
		try {
			container.deploy(new JmsAdapterMDB(), "AdapterQueue");
			container.deploy(new JmsAdapterMDBnoTX(), "AdapterQueueNoTX");
			AdapterJMSProxy proxy = new AdapterJMSProxy("ADAPTER_QUEUE");
			AdapterJMSProxyWAS proxyWAS = new AdapterJMSProxyWAS();
			for (String text : args) {
				proxy.sendMessage(text);
				report(container.next(), text);
				proxyWAS.sendMessage("ConnectionFactory", "AdapterQueueNoTX", text);
				report(container.next(), text);
			}
		} finally {
			container.stop();
		}
	}

	/**
	 * Prints what the bean ran and what the example action wrote to the request's nomeFile.
	 */
	private static void report(String ran, String text) {
		System.out.println(ran);
		try {
			File file = new File(String.valueOf(SourceBean.fromXMLString(text).getAttribute("nomeFile")));
			if (file.isFile()) {
				System.out.println("    the action wrote " + file + ": " + new String(Files.readAllBytes(file.toPath())));
				file.delete();
			}
		} catch (Exception e) {
			System.out.println("    not a SERVICE_REQUEST: " + e.getMessage());
		}
	}
}
