/*
 * Builds one SERVICE_REQUEST XML string, sends it through the AdapterAxis proxy to a fixed local
 * endpoint, and prints the reply.
 */
package it.eng.test.AxTest;

import it.eng.spago.soap.axis.client.AdapterAxisProxy;

public class AxTest {

	public static void main(String[] args) {
		AdapterAxisProxy proxy = null;
		StringBuffer request = new StringBuffer();

		request.append("<SERVICE_REQUEST PAGE=\"PagGestioneEntita\" SUSPEND_RESUME_ID=\"300\"/>");

		try {
			proxy = new AdapterAxisProxy();
			proxy.setEndpoint("http://localhost/Master/services/AdapterAxis");
			String response = proxy.service(request.toString());
			System.out.println(response);
		}
		catch (Exception e) {
			// Any failure, including a bad endpoint, prints only the stack trace.
			e.printStackTrace();
		}
	}

}
