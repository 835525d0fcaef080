package it.eng.spago.dispatching.jmschannel;

import it.eng.spago.base.SourceBean;

import java.io.Serializable;

import javax.naming.InitialContext;
import javax.naming.NamingException;

import unnamed.ConnectionFactory;
import unnamed.Destination;
import unnamed.JMSException;
import unnamed.Session;

/**
 * Serializable holder for a JMS connection factory and destination queue; every constructor and
 * method throws java.lang.Error, so no instance can be built.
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
	 * Always throws Error. Error is unchecked, so callers that catch only JMSException or
	 * NamingException do not stop it.
	 */
	public AdapterJMSProxy(String queueConfigName) throws JMSException, NamingException {
		throw new Error("Unresolved compilation problems: \n\tThe import javax.jms cannot be resolved\n\tThe import javax.jms cannot be resolved\n\tThe import javax.jms cannot be resolved\n\tThe import javax.jms cannot be resolved\n\tThe import javax.jms cannot be resolved\n\tThe import javax.jms cannot be resolved\n\tThe import javax.jms cannot be resolved\n\tThe import javax.jms cannot be resolved\n\tConnectionFactory cannot be resolved to a type\n\tDestination cannot be resolved to a type\n\tJMSException cannot be resolved to a type\n\tConnectionFactory cannot be resolved to a type\n\tConnectionFactory cannot be resolved to a type\n\tDestination cannot be resolved to a type\n\tDestination cannot be resolved to a type\n\tJMSException cannot be resolved to a type\n\tSession cannot be resolved to a type\n\tConnection cannot be resolved to a type\n\tConnectionFactory cannot be resolved to a type\n\tSession cannot be resolved to a type\n\tJMSException cannot be resolved to a type\n\tMessageProducer cannot be resolved to a type\n\tDestination cannot be resolved to a type\n\tTextMessage cannot be resolved to a type\n\tDestination cannot be resolved to a type\n");
	}
	
	/**
	 * Always throws Error; only NamingException is declared.
	 */
	private void create() throws NamingException {
		throw new Error("Unresolved compilation problems: \n\tConnectionFactory cannot be resolved to a type\n\tConnectionFactory cannot be resolved to a type\n\tDestination cannot be resolved to a type\n\tDestination cannot be resolved to a type\n");
	}
	
	/**
	 * Always throws Error before any message is sent, whatever the message, including null or
	 * empty.
	 */
	public void sendMessage(String message) throws JMSException, NamingException {
		throw new Error("Unresolved compilation problems: \n\tJMSException cannot be resolved to a type\n\tSession cannot be resolved to a type\n\tConnection cannot be resolved to a type\n\tConnectionFactory cannot be resolved to a type\n");
	}

	/**
	 * Takes the caller's Session; always throws Error.
	 */
	private void sendMessageUsingMessageProducer(Session session, String message) throws JMSException, NamingException {
		throw new Error("Unresolved compilation problems: \n\tSession cannot be resolved to a type\n\tJMSException cannot be resolved to a type\n\tMessageProducer cannot be resolved to a type\n\tDestination cannot be resolved to a type\n\tTextMessage cannot be resolved to a type\n\tDestination cannot be resolved to a type\n");
	}
}
