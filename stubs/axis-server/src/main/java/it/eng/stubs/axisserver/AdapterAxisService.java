/*
 * STAND-IN (stub), not part of the framework: the SOAP service AdapterAxis of the remote web
 * applications (see AdapterAxisServer). Instead of running the requested page or action it answers
 * with a <SERVICE_RESPONSE .../> carrying back the attributes of the <SERVICE_REQUEST .../> it got
 * (PAGE or ACTION_NAME and the others, in their order); for ACTION_NAME="INCREMENTA_NUMERO" it adds
 * NUMERO, a number growing by one per call within the caller's SOAP session.
 */
package it.eng.stubs.axisserver;

import java.io.StringReader;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

import org.apache.axis.AxisFault;
import org.apache.axis.MessageContext;
import org.apache.axis.session.Session;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

public class AdapterAxisService {

	// Axis 1.4 reads this class file for the parameter names and fails on invokedynamic entries:
	// no string concatenation with '+' and no lambdas here.

	public String service(String request) throws Exception {
		MessageContext context = MessageContext.getCurrentContext();
		// SimpleAxisServer answers on any path: only the endpoints the programs name are served
		URL url = new URL(context.getStrProp(MessageContext.TRANS_URL));
		if (!url.getPath().equals(AdapterAxisServer.ENDPOINTS.get(url.getPort())))
			throw new AxisFault("nessun servizio AdapterAxis su ".concat(url.toString()));

		final Map<String, String> attributes = new LinkedHashMap<>();
		SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(request)), new DefaultHandler() {
			private boolean root = true;

			public void startElement(String uri, String localName, String qName, Attributes attrs) {
				for (int i = 0; root && i < attrs.getLength(); i++)
					attributes.put(attrs.getQName(i), attrs.getValue(i));
				root = false;
			}
		});
		if ("INCREMENTA_NUMERO".equals(attributes.get("ACTION_NAME"))) {
			Session session = context.getSession();
			Integer number = (Integer) session.get("NUMERO");
			number = (number == null) ? 1 : number + 1;
			session.set("NUMERO", number);
			attributes.put("NUMERO", number.toString());
		}

		StringBuilder response = new StringBuilder("<SERVICE_RESPONSE");
		for (Map.Entry<String, String> attribute : attributes.entrySet())
			response.append(' ').append(attribute.getKey()).append("=\"").append(attribute.getValue()
				.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;")).append('"');
		return response.append("/>").toString();
	}
}
