package it.eng.spago.soap.axis.client;

import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;

import javax.xml.namespace.QName;
import javax.xml.rpc.ServiceException;

import org.apache.axis.client.Call;
import org.apache.axis.client.Service;

/**
 * Client of the SOAP service AdapterAxis of a remote application: sends a
 * <code>&lt;SERVICE_REQUEST .../&gt;</code> as one string and returns the string reply.
 * The calls of one proxy share one HTTP session, so the service keeps its state between them.
 */
public class AdapterAxisProxy {

	private static final QName OPERATION = new QName("http://axis.soap.spago.eng.it", "service");

	private Call _call = null;

	public AdapterAxisProxy() throws ServiceException {
		Service service = new Service();
		// Keeps the session cookie between calls; without it each call would start a new server
		// session.
		service.setMaintainSession(true);
		_call = (Call) service.createCall();
		_call.setOperationName(OPERATION);
	}

	/**
	 * Must be set before service(); a malformed address throws and keeps the previous endpoint.
	 */
	public void setEndpoint(String endpoint) throws MalformedURLException {
		_call.setTargetEndpointAddress(new URL(endpoint));
	}

	public String service(String request) throws RemoteException {
		return (String) _call.invoke(new Object[] { request });
	}
}
