package it.eng.spago.dispatching.jmschannel;

import java.io.Serializable;

import javax.naming.InitialContext;
import javax.naming.NamingException;

import unnamed.JMSException;

/**
 * Serializable sender whose connection factory and queue are JNDI names held as strings; every
 * member throws java.lang.Error.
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
	 * Takes no arguments and always throws Error, so the class cannot be instantiated.
	 */
	public AdapterJMSProxyWAS() throws JMSException, NamingException {
		throw new Error("Unresolved compilation problems: \n\tThe import javax.jms cannot be resolved\n\tThe import javax.jms cannot be resolved\n\tThe import javax.jms cannot be resolved\n\tThe import javax.jms cannot be resolved\n\tThe import javax.jms cannot be resolved\n\tThe import javax.jms cannot be resolved\n\tThe import javax.jms cannot be resolved\n\tThe import javax.jms cannot be resolved\n\tJMSException cannot be resolved to a type\n\tJMSException cannot be resolved to a type\n\tConnectionFactory cannot be resolved to a type\n\tConnectionFactory cannot be resolved to a type\n\tDestination cannot be resolved to a type\n\tDestination cannot be resolved to a type\n\tConnection cannot be resolved to a type\n\tSession cannot be resolved to a type\n\tSession cannot be resolved\n\tMessageProducer cannot be resolved to a type\n\tTextMessage cannot be resolved to a type\n\tDeliveryMode cannot be resolved\n");
	}
	
	/**
	 * Always throws Error; CF is never stored.
	 */
	private void setConnectionFactory(String CF) {
		throw new Error("Unresolved compilation problem: \n");
	}
	
	private void setQueue(String queue) {
		throw new Error("Unresolved compilation problem: \n");
	}

	/**
	 * Public, unlike create in AdapterJMSProxy; always throws Error.
	 */
	public void create() throws NamingException {
		throw new Error("Unresolved compilation problem: \n");
	}
	
	/**
	 * Factory and queue names are passed on each call, not read from fields; always throws Error.
	 */
	public void sendMessage(String connectionFactory, String queue, String message) throws JMSException, NamingException {
		throw new Error("Unresolved compilation problems: \n\tJMSException cannot be resolved to a type\n\tConnectionFactory cannot be resolved to a type\n\tConnectionFactory cannot be resolved to a type\n\tDestination cannot be resolved to a type\n\tDestination cannot be resolved to a type\n\tConnection cannot be resolved to a type\n\tSession cannot be resolved to a type\n\tSession cannot be resolved\n\tMessageProducer cannot be resolved to a type\n\tTextMessage cannot be resolved to a type\n\tDeliveryMode cannot be resolved\n");
	}
}
