package it.eng.spago.dispatching.jmschannel;

import it.eng.spago.tracing.TracerSingleton;

import javax.ejb.EJBException;
import javax.ejb.MessageDrivenBean;
import javax.ejb.MessageDrivenContext;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSession;
import javax.jms.TextMessage;
import javax.naming.InitialContext;

/**
 * Same members and fields as JmsAdapterMDB; onMessage runs the request without a transaction.
 */
public class JmsAdapterMDBnoTX implements MessageDrivenBean, MessageListener {

	private static final long serialVersionUID = 1L;
	/**
	 * Kept as a field although onMessage does not use it.
	 */
	private MessageDrivenContext context;
	private QueueConnection conn;
	private QueueSession session;
	
	public JmsAdapterMDBnoTX() {
	}
	
	/**
	 * Closes the session and the connection opened by ejbCreate.
	 */
	public void ejbRemove() throws EJBException {
		context = null;
		try {
			if (session != null)
				session.close();
			if (conn != null)
				conn.close();
		} catch (JMSException e) {
			TracerSingleton.log("Spago", 4, "JmsAdapterMDBnoTX::ejbRemove: chiusura della connessione fallita", e);
		}
	}
	
	public void setMessageDrivenContext(MessageDrivenContext newContext) throws EJBException {
		context = newContext;
	}
	
	/**
	 * Messages that are not TextMessage are left alone.
	 */
	public void onMessage(Message message) {
		if (!(message instanceof TextMessage)) {
			TracerSingleton.log("Spago", 3, "JmsAdapterMDBnoTX::onMessage: messaggio non di testo ignorato");
			return;
		}
		try {
			if (!JmsAdapterMDB.dispatch(((TextMessage) message).getText()).isOKBySeverity("ERROR"))
				TracerSingleton.log("Spago", 4, "JmsAdapterMDBnoTX::onMessage: la richiesta ha dato errori");
		} catch (Exception e) {
			TracerSingleton.log("Spago", 4, "JmsAdapterMDBnoTX::onMessage: richiesta fallita", e);
		}
	}
	
	/**
	 * Opens the queue connection and session, kept until ejbRemove.
	 */
	public void ejbCreate() {
		try {
			QueueConnectionFactory queueConnectionFactory = (QueueConnectionFactory) new InitialContext().lookup("QueueConnectionFactory");
			conn = queueConnectionFactory.createQueueConnection();
			session = conn.createQueueSession(false, QueueSession.AUTO_ACKNOWLEDGE);
			conn.start();
		} catch (Exception e) {
			throw new EJBException(e);
		}
	}
}
