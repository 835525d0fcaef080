/*
 * Sends the same INCREMENTA_NUMERO request twice through one proxy instance, one second apart, and
 * prints each bracketed response so that the two can be compared.
 */
package it.eng.test.AxTest;

import it.eng.spago.soap.axis.client.AdapterAxisProxy;

public class AxTestSingleProxy {

	
	public static void main(String[] args) {
		AdapterAxisProxy proxy = null;
		StringBuffer request = new StringBuffer();

		request.append("<SERVICE_REQUEST ACTION_NAME=\"INCREMENTA_NUMERO\" />");
		
		try {
			proxy = new AdapterAxisProxy();
			proxy.setEndpoint("http://localhost:8080/ValidationTest/services/AdapterAxis"); 
			String response = proxy.service(request.toString());
			System.out.println(" Response = [" + response + "]");
			
			Thread.sleep(1000);
			
			// The second call reuses the same proxy and endpoint.
			response = proxy.service(request.toString());
			System.out.println(" Response = [" + response + "]");
			

		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

}
