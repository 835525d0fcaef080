package it.eng.spago.dispatching.jmschannel;

import it.eng.spago.base.SourceBean;
import it.eng.spago.configuration.ConfigSingleton;
import it.eng.spago.tracing.TracerSingleton;

import java.io.Serializable;

import javax.naming.InitialContext;
import javax.naming.NamingException;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.jms.TextMessage;

/**
 * Serializable holder for a JMS connection factory and destination queue, looked up under the JNDI
 * names of a queue entry of the configuration:
 * {@code <JMS_QUEUES><QUEUE NAME="..." CONNECTION_FACTORY="jndi name" QUEUE="jndi name"/></JMS_QUEUES>}
 */
public class AdapterJMSProxy implements Serializable {

	private static final long serialVersionUID = 1L;
    /**
     * Not transient, so serializing an instance also tries to write the naming context.
     */
    private InitialContext iniCtx;
	private SourceBean _config;
	private ConnectionFactory _connectionFactory;
	private Destination _destinationQueue;
	
	/**
	 * Reads the queue entry named queueConfigName and looks up its connection factory and queue.
	 */
	public AdapterJMSProxy(String queueConfigName) throws JMSException, NamingException {
		_config = (SourceBean) ConfigSingleton.getInstance().getFilteredSourceBeanAttribute("JMS_QUEUES.QUEUE", "NAME", queueConfigName);
		iniCtx = new InitialContext();
		create();
	}
	
	/**
	 * Only NamingException is declared.
	 */
	private void create() throws NamingException {
		_connectionFactory = (ConnectionFactory) iniCtx.lookup((String) _config.getAttribute("CONNECTION_FACTORY"));
		_destinationQueue = (Destination) iniCtx.lookup((String) _config.getAttribute("QUEUE"));
	}
	
	/**
	 * Sends the message as one TextMessage on its own connection, closed afterwards.
	 */
	public void sendMessage(String message) throws JMSException, NamingException {
		Connection connection = _connectionFactory.createConnection();
		try {
			Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
			sendMessageUsingMessageProducer(session, message);
		} finally {
			connection.close();
		}
	}

	/**
	 * Takes the caller's Session.
	 */
	private void sendMessageUsingMessageProducer(Session session, String message) throws JMSException, NamingException {
		MessageProducer producer = session.createProducer(_destinationQueue);
		TextMessage textMessage = session.createTextMessage(message);
		producer.send(textMessage);
		TracerSingleton.log("Spago", 5, "AdapterJMSProxy::sendMessageUsingMessageProducer: messaggio inviato a " + _destinationQueue);
	}
}
