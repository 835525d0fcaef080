package it.eng.spago.dispatching.jmschannel;

import java.io.Serializable;

import javax.naming.InitialContext;
import javax.naming.NamingException;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.DeliveryMode;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.jms.TextMessage;

/**
 * Serializable sender whose connection factory and queue are JNDI names held as strings.
 */
public class AdapterJMSProxyWAS implements Serializable {

	private static final long serialVersionUID = 1L;
  private InitialContext iniCtx;
	/**
	 * JNDI name of the connection factory, kept apart from the queue name below.
	 */
	private String _jndi_CF;
	private String _jndi_queue;

	/**
	 * Takes no arguments and opens the naming context.
	 */
	public AdapterJMSProxyWAS() throws JMSException, NamingException {
		create();
	}
	
	private void setConnectionFactory(String CF) {
		_jndi_CF = CF;
	}
	
	private void setQueue(String queue) {
		_jndi_queue = queue;
	}

	/**
	 * Public, unlike create in AdapterJMSProxy.
	 */
	public void create() throws NamingException {
		iniCtx = new InitialContext();
	}
	
	/**
	 * Factory and queue names are passed on each call, not read from fields: both are looked up and
	 * one persistent TextMessage is sent on a connection closed afterwards.
	 */
	public void sendMessage(String connectionFactory, String queue, String message) throws JMSException, NamingException {
		setConnectionFactory(connectionFactory);
		setQueue(queue);
		ConnectionFactory cf = (ConnectionFactory) iniCtx.lookup(_jndi_CF);
		Destination destination = (Destination) iniCtx.lookup(_jndi_queue);
		Connection connection = cf.createConnection();
		try {
			Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
			MessageProducer producer = session.createProducer(destination);
			TextMessage textMessage = session.createTextMessage(message);
			producer.setDeliveryMode(DeliveryMode.PERSISTENT);
			producer.send(textMessage);
		} finally {
			connection.close();
		}
	}
}
