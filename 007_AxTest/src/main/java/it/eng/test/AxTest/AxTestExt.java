/*
 * Calls the AdapterAxis web service's "service" operation through a hand-built Axis dynamic call
 * instead of a generated proxy, passing one XML request string. The outcome, either the reply or
 * an error message, is printed once in the finally block.
 */
package it.eng.test.AxTest;

import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;

import javax.xml.namespace.QName;
import javax.xml.rpc.ServiceException;

import org.apache.axis.client.Call;
import org.apache.axis.client.Service;

public class AxTestExt {

	public static void main(String[] args) {
		String rispostaWS = null;
		String messaggio = "";

		try {
			Service servizio = new Service();
			Call call = (Call)servizio.createCall();
      
            URL endpointUrl = new URL("http://localhost:9081/Sied/services/AdapterAxis"); // endpoint per SIED
			call.setTargetEndpointAddress(endpointUrl);
			// The namespace and local name must match the operation the service publishes, or the
			// invoke below fails with a RemoteException.
			call.setOperationName( new QName("http://axis.soap.spago.eng.it","service" ));
			
		      String request = "<SERVICE_REQUEST ACTION_NAME=\"ActTestMail\" MITT=\"MITTENTE\" DEST=\"utente.prova@mail.example\" OGGETTO=\"Prova di invio mail da WebService\" TESTO=\"Testo della mail\" CORID=\"1234567890\" APPNAME=\"Applic\" ABIKEY=\"10000\" hiddenF=\"true\" SIGNATURE=\"N\"/>";
		      // The request string is the only argument, and the reply is cast to String.
		      rispostaWS = (String)call.invoke(new java.lang.Object[] {request});
		      messaggio = "il Web service ha risposto: " + rispostaWS; 
		} 
		catch (ServiceException ex) {
			messaggio = "errore: la creazione della chiamata è fallita";
		}
		catch (MalformedURLException ex) {
			messaggio = "errore: l'url non è esatta";
		}
		catch (RemoteException ex) {
			messaggio = "errore: l'invocazione del WS è fallita";
		}
		finally {
			// Any exception not caught above, such as a failed cast, leaves messaggio empty, so an
			// empty line is printed before that exception propagates.
			System.out.println(messaggio);
		}
	}

}
