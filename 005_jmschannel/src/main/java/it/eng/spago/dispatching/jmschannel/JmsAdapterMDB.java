package it.eng.spago.dispatching.jmschannel;

import it.eng.spago.base.RequestContainer;
import it.eng.spago.base.ResponseContainer;
import it.eng.spago.base.SessionContainer;
import it.eng.spago.base.SourceBean;
import it.eng.spago.dispatching.service.ServiceDispatcher;
import it.eng.spago.error.EMFErrorHandler;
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
import javax.transaction.UserTransaction;

/**
 * Message-driven bean that also listens for messages: the {@code <SERVICE_REQUEST .../>} text of each
 * TextMessage runs through the framework dispatch inside the context's UserTransaction (bean-managed).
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
	
	public JmsAdapterMDB() {
	}
	
	/**
	 * Closes the session and the connection opened by ejbCreate; EJBException is declared but never
	 * thrown.
	 */
	public void ejbRemove() throws EJBException {
		context = null;
		try {
			if (session != null)
				session.close();
			if (conn != null)
				conn.close();
		} catch (JMSException e) {
			TracerSingleton.log("Spago", 4, "JmsAdapterMDB::ejbRemove: chiusura della connessione fallita", e);
		}
	}
	
	public void setMessageDrivenContext(MessageDrivenContext newContext) throws EJBException {
		context = newContext;
	}
	
	/**
	 * Messages that are not TextMessage are left alone. The transaction commits when the request ran
	 * with no error of severity ERROR, and rolls back otherwise; the message is acknowledged anyway.
	 */
	public void onMessage(Message message) {
		if (!(message instanceof TextMessage)) {
			TracerSingleton.log("Spago", 3, "JmsAdapterMDB::onMessage: messaggio non di testo ignorato");
			return;
		}
		TextMessage textMessage = (TextMessage) message;
		UserTransaction ut = context.getUserTransaction();
		try {
			ut.begin();
			try {
				if (dispatch(textMessage.getText()).isOKBySeverity("ERROR")) {
					ut.commit();
					return;
				}
			} catch (Exception e) {
				TracerSingleton.log("Spago", 4, "JmsAdapterMDB::onMessage: richiesta fallita", e);
			}
			ut.rollback();
		} catch (Exception e) {
			TracerSingleton.log("Spago", 4, "JmsAdapterMDB::onMessage: transazione fallita", e);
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

	/**
	 * Runs the service request through the framework dispatch, as AdapterHTTP does without its HTTP
	 * parts; also used by JmsAdapterMDBnoTX. Returns the errors of the response.
	 */
	static EMFErrorHandler dispatch(String serviceRequest) throws Exception {
		RequestContainer requestContainer = new RequestContainer();
		requestContainer.setSessionContainer(new SessionContainer(false));
		requestContainer.setServiceRequest(SourceBean.fromXMLString(serviceRequest));
		ResponseContainer responseContainer = new ResponseContainer();
		responseContainer.setServiceResponse(new SourceBean("SERVICE_RESPONSE"));
		ServiceDispatcher.dispatch(requestContainer, responseContainer);
		TracerSingleton.log("Spago", 5, "JmsAdapterMDB::dispatch: risposta", responseContainer.getServiceResponse());
		return responseContainer.getErrorHandler();
	}
}
