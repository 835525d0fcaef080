package it.eng.spago.dispatching.jmschannel;

import unnamed.EJBException;
import unnamed.Message;
import unnamed.MessageDrivenBean;
import unnamed.MessageDrivenContext;
import unnamed.MessageListener;
import unnamed.QueueConnection;
import unnamed.QueueSession;

/**
 * Message-driven bean that also listens for messages; every member throws java.lang.Error.
 */
public class JmsAdapterMDB implements MessageDrivenBean, MessageListener {

	private static final long serialVersionUID = 1L;
	private MessageDrivenContext context;
	/**
	 * Connection and session are instance fields, so they would be shared across onMessage calls
	 * on one bean instance.
	 */
	private QueueConnection conn;
	private QueueSession session;
	
	/**
	 * Always throws Error, so the container cannot create the bean.
	 */
	public JmsAdapterMDB() {
		throw new Error("Unresolved compilation problems: \n\tThe import javax.ejb cannot be resolved\n\tThe import javax.ejb cannot be resolved\n\tThe import javax.ejb cannot be resolved\n\tThe import javax.jms cannot be resolved\n\tThe import javax.jms cannot be resolved\n\tThe import javax.jms cannot be resolved\n\tThe import javax.jms cannot be resolved\n\tThe import javax.jms cannot be resolved\n\tThe import javax.jms cannot be resolved\n\tThe import javax.jms cannot be resolved\n\tThe import javax.transaction.UserTransaction cannot be resolved\n\tMessageDrivenBean cannot be resolved to a type\n\tMessageListener cannot be resolved to a type\n\tMessageDrivenContext cannot be resolved to a type\n\tQueueConnection cannot be resolved to a type\n\tQueueSession cannot be resolved to a type\n\tEJBException cannot be resolved to a type\n\tMessageDrivenContext cannot be resolved to a type\n\tQueueSession cannot be resolved to a type\n\tQueueSession cannot be resolved to a type\n\tQueueConnection cannot be resolved to a type\n\tQueueConnection cannot be resolved to a type\n\tJMSException cannot be resolved to a type\n\tMessageDrivenContext cannot be resolved to a type\n\tEJBException cannot be resolved to a type\n\tMessageDrivenContext cannot be resolved to a type\n\tMessage cannot be resolved to a type\n\tTextMessage cannot be resolved to a type\n\tTextMessage cannot be resolved to a type\n\tTextMessage cannot be resolved to a type\n\tUserTransaction cannot be resolved to a type\n\tMessageDrivenContext cannot be resolved to a type\n\tQueueConnectionFactory cannot be resolved to a type\n\tQueueConnectionFactory cannot be resolved to a type\n\tQueueConnection cannot be resolved to a type\n\tQueueSession cannot be resolved to a type\n\tQueueConnection cannot be resolved to a type\n\tQueueSession cannot be resolved\n\tQueueConnection cannot be resolved to a type\n\tEJBException cannot be resolved to a type\n");
	}
	
	/**
	 * Always throws Error; EJBException is declared but never thrown.
	 */
	public void ejbRemove() throws EJBException {
		throw new Error("Unresolved compilation problems: \n\tEJBException cannot be resolved to a type\n\tMessageDrivenContext cannot be resolved to a type\n\tQueueSession cannot be resolved to a type\n\tQueueSession cannot be resolved to a type\n\tQueueConnection cannot be resolved to a type\n\tQueueConnection cannot be resolved to a type\n\tJMSException cannot be resolved to a type\n");
	}
	
	/**
	 * Always throws Error, so newContext is never stored in context.
	 */
	public void setMessageDrivenContext(MessageDrivenContext newContext) throws EJBException {
		throw new Error("Unresolved compilation problems: \n\tMessageDrivenContext cannot be resolved to a type\n\tEJBException cannot be resolved to a type\n\tMessageDrivenContext cannot be resolved to a type\n");
	}
	
	/**
	 * Always throws Error for every message, whatever its type; nothing is acknowledged or rolled
	 * back here.
	 */
	public void onMessage(Message message) {
		throw new Error("Unresolved compilation problems: \n\tMessage cannot be resolved to a type\n\tTextMessage cannot be resolved to a type\n\tTextMessage cannot be resolved to a type\n\tTextMessage cannot be resolved to a type\n\tUserTransaction cannot be resolved to a type\n\tMessageDrivenContext cannot be resolved to a type\n");
	}
	
	/**
	 * Always throws Error; no connection or session is opened.
	 */
	public void ejbCreate() {
		throw new Error("Unresolved compilation problems: \n\tQueueConnectionFactory cannot be resolved to a type\n\tQueueConnectionFactory cannot be resolved to a type\n\tQueueConnection cannot be resolved to a type\n\tQueueSession cannot be resolved to a type\n\tQueueConnection cannot be resolved to a type\n\tQueueSession cannot be resolved\n\tQueueConnection cannot be resolved to a type\n\tEJBException cannot be resolved to a type\n");
	}
}
