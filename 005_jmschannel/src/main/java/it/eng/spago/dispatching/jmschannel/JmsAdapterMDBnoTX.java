package it.eng.spago.dispatching.jmschannel;

import unnamed.EJBException;
import unnamed.Message;
import unnamed.MessageDrivenBean;
import unnamed.MessageDrivenContext;
import unnamed.MessageListener;
import unnamed.QueueConnection;
import unnamed.QueueSession;

/**
 * Same members and fields as JmsAdapterMDB; every member throws java.lang.Error.
 */
public class JmsAdapterMDBnoTX implements MessageDrivenBean, MessageListener {

	private static final long serialVersionUID = 1L;
	/**
	 * Kept as a field although no method assigns it.
	 */
	private MessageDrivenContext context;
	private QueueConnection conn;
	private QueueSession session;
	
	/**
	 * Always throws Error, so no bean instance exists.
	 */
	public JmsAdapterMDBnoTX() {
		throw new Error("Unresolved compilation problems: \n\tThe import javax.ejb cannot be resolved\n\tThe import javax.ejb cannot be resolved\n\tThe import javax.ejb cannot be resolved\n\tThe import javax.jms cannot be resolved\n\tThe import javax.jms cannot be resolved\n\tThe import javax.jms cannot be resolved\n\tThe import javax.jms cannot be resolved\n\tThe import javax.jms cannot be resolved\n\tThe import javax.jms cannot be resolved\n\tThe import javax.jms cannot be resolved\n\tThe import javax.transaction.UserTransaction cannot be resolved\n\tMessageDrivenBean cannot be resolved to a type\n\tMessageListener cannot be resolved to a type\n\tMessageDrivenContext cannot be resolved to a type\n\tQueueConnection cannot be resolved to a type\n\tQueueSession cannot be resolved to a type\n\tEJBException cannot be resolved to a type\n\tMessageDrivenContext cannot be resolved to a type\n\tQueueSession cannot be resolved to a type\n\tQueueSession cannot be resolved to a type\n\tQueueConnection cannot be resolved to a type\n\tQueueConnection cannot be resolved to a type\n\tJMSException cannot be resolved to a type\n\tMessageDrivenContext cannot be resolved to a type\n\tEJBException cannot be resolved to a type\n\tMessageDrivenContext cannot be resolved to a type\n\tMessage cannot be resolved to a type\n\tTextMessage cannot be resolved to a type\n\tTextMessage cannot be resolved to a type\n\tTextMessage cannot be resolved to a type\n\tQueueConnectionFactory cannot be resolved to a type\n\tQueueConnectionFactory cannot be resolved to a type\n\tQueueConnection cannot be resolved to a type\n\tQueueSession cannot be resolved to a type\n\tQueueConnection cannot be resolved to a type\n\tQueueSession cannot be resolved\n\tQueueConnection cannot be resolved to a type\n\tEJBException cannot be resolved to a type\n");
	}
	
	/**
	 * Always throws Error; conn and session are never closed.
	 */
	public void ejbRemove() throws EJBException {
		throw new Error("Unresolved compilation problems: \n\tEJBException cannot be resolved to a type\n\tMessageDrivenContext cannot be resolved to a type\n\tQueueSession cannot be resolved to a type\n\tQueueSession cannot be resolved to a type\n\tQueueConnection cannot be resolved to a type\n\tQueueConnection cannot be resolved to a type\n\tJMSException cannot be resolved to a type\n");
	}
	
	/**
	 * Always throws Error; the argument is discarded.
	 */
	public void setMessageDrivenContext(MessageDrivenContext newContext) throws EJBException {
		throw new Error("Unresolved compilation problems: \n\tMessageDrivenContext cannot be resolved to a type\n\tEJBException cannot be resolved to a type\n\tMessageDrivenContext cannot be resolved to a type\n");
	}
	
	/**
	 * Always throws Error on every message, null included.
	 */
	public void onMessage(Message message) {
		throw new Error("Unresolved compilation problems: \n\tMessage cannot be resolved to a type\n\tTextMessage cannot be resolved to a type\n\tTextMessage cannot be resolved to a type\n\tTextMessage cannot be resolved to a type\n");
	}
	
	/**
	 * Always throws Error before conn or session is set.
	 */
	public void ejbCreate() {
		throw new Error("Unresolved compilation problems: \n\tQueueConnectionFactory cannot be resolved to a type\n\tQueueConnectionFactory cannot be resolved to a type\n\tQueueConnection cannot be resolved to a type\n\tQueueSession cannot be resolved to a type\n\tQueueConnection cannot be resolved to a type\n\tQueueSession cannot be resolved\n\tQueueConnection cannot be resolved to a type\n\tEJBException cannot be resolved to a type\n");
	}
}
