/*
 * Shows one configuration block from `ConfigSingleton` as an XML document in a textarea, without a
 * save button. The block is chosen by `KEY` and `NAME` and can be narrowed to a fieldset and
 * field. This class extends the publisher base directly and carries its own `saveFile`. When a
 * request carries `WRITE`, that method writes the posted text, but only to a path whose canonical
 * form lies inside the configured XML folder.
 */
package it.eng.spago.daogen.servlet;

import it.eng.spago.base.SourceBean;
import it.eng.spago.configuration.ConfigSingleton;
import it.eng.spago.publishers.AbstractServletPublisher;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ServletCreateXMLSourceWithoutSave extends AbstractServletPublisher {
	/**
	 * Default generated serial version UID.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 
	 * @param httpRequest The Http request
	 * @throws ServletException
	 */
	@Override
	protected void init(HttpServletRequest httpRequest) throws ServletException {
		super.init(httpRequest);
	}
	

	/**
	 * Creates and publishes the file.
	 * 
	 * @param httpRequest The Http request
	 * @param httpResponse The Http response
	 */
	protected void service(HttpServletRequest httpRequest,HttpServletResponse httpResponse) throws ServletException, IOException {
		// Set the header of the response and retrieves the writer instance
		setHeader(httpResponse);
		PrintWriter out = httpResponse.getWriter();

		// The form has no `WRITE` button, yet any request that carries this parameter still
		// reaches `saveFile`.
		if (httpRequest.getParameter("WRITE") != null) {
			saveFile(httpRequest, httpResponse, out);
			out.flush();
			return;
		}

		init(httpRequest);

		SourceBean xmlData=null;
		
		String key=httpRequest.getParameter("KEY");
		// Without a dot in `KEY`, `pos` is -1 and `substring` throws.
		int pos=key.indexOf(".");
		String blockHead=key.substring(0,pos);
		String name=httpRequest.getParameter("NAME");
		if (key.equalsIgnoreCase("FIELD-VALIDATORS.FIELD-VALIDATOR")) {
			xmlData=(SourceBean)ConfigSingleton.getInstance().getFilteredSourceBeanAttribute(key,"FIELDTYPE",name);
		}else{
			xmlData=(SourceBean)ConfigSingleton.getInstance().getFilteredSourceBeanAttribute(key,"NAME",name);
		}

		String fieldsetName=httpRequest.getParameter("FIELDSETNAME");
		if (fieldsetName!=null && fieldsetName.trim().length()>0){
			xmlData=(SourceBean)xmlData.getFilteredSourceBeanAttribute("CONFIG.FIELDS.FIELDSET","NAME",fieldsetName);
			String fieldName=httpRequest.getParameter("FIELDNAME");
			if (fieldName!=null&&fieldName.trim().length()>0){
				xmlData=(SourceBean)xmlData.getFilteredSourceBeanAttribute("FIELD","NAME",fieldName);
			}
		}

		String xmlOut=xmlData.toString(true,true);
		xmlOut=xmlOut.substring(xmlOut.indexOf('\n'));

		// The root element name is appended to `NAME`, so `Login` with key `SERVICES.SERVICE`
		// gives `LoginSERVICES.xml`.
		String fileName = ConfigSingleton.getInstance().getAttribute("DAOGEN.pathXMLFile") + "/" + name + blockHead + ".xml";
		String action = "http://" + httpRequest.getServerName() + ":" + httpRequest.getServerPort() + httpRequest.getContextPath() + "/servlet/" + getServletName();
		out.println("<html><body><form name=\"f1\" method=\"post\" action=\"" + action + "\">");
		out.println("<textarea name=\"source\" cols=92 rows=30>");
		
		out.println("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>");
		DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		Date date = new Date();
		out.println("<!-- Creation date and time :"+formatter.format(date)+" -->\n");
		out.println("<"+blockHead+">");
		out.write(ServletCreateStatements.escapeHtml(xmlOut));
		out.println("</"+blockHead+">");
		out.println("</textarea>");
		out.println("</form></body></html>");
		out.flush();
	}
	
	private void saveFile(HttpServletRequest httpRequest, HttpServletResponse httpResponse, PrintWriter out) throws ServletException, IOException {
		// Concatenating with `""` turns a missing parameter into the text `null` rather than a
		// null reference.
		String source = "" + httpRequest.getParameter("source");
		String fileName = "" + httpRequest.getParameter("filename");

		// A path outside the folder is refused with the same "non scritto" message used for write
		// errors, and nothing is written.
		if (!isInsideXMLFolder(fileName)) {
			out.println("<html><body><h1>File " + ServletCreateStatements.escapeHtml(fileName) + " non scritto</h1></body></html>");
			out.flush();
			return;
		}

		String esito = "scritto con successo";
		try {
			// `FileWriter` overwrites any existing file and uses the platform default encoding.
			// The `finally` block closes the file even when `write` fails.
			BufferedWriter outFile = new BufferedWriter(new FileWriter(fileName));
			try {
				outFile.write(source);
			} finally {
				outFile.close();
			}
		} catch (IOException e) { 
			// a write error is reported on the page
			esito = "non scritto";
		}

		// Reaching this line means the path passed the folder check, whether or not the write
		// succeeded.
		out.println("<html><body><h1>File " + ServletCreateStatements.escapeHtml(fileName) + " " + esito + "</h1></body></html>");
		out.flush();
	}

	/**
	 * Returns true only when the canonical target lies within the canonical base folder.
	 */
	private boolean isInsideXMLFolder(String fileName) throws IOException {
		Object baseDir = ConfigSingleton.getInstance().getAttribute("DAOGEN.pathXMLFile");
		// A missing setting gives `""`, which canonicalises to the current working directory.
		// Canonical form resolves `..`, so with base `/data/xml`, the path `/data/xml/../x.xml`
		// becomes `/data/x.xml` and is rejected.
		File base = new File(baseDir == null ? "" : baseDir.toString()).getCanonicalFile();
		File target = new File(fileName).getCanonicalFile();
		// `Path.startsWith` compares whole name elements, so `/data/xmlold/a.xml` is not inside
		// `/data/xml`.
		return target.toPath().startsWith(base.toPath());
	}

	/**
	 * No-cache headers make every view fetch the block afresh from the configuration.
	 */
	private void setHeader(HttpServletResponse httpResponse) throws ServletException {
		// Sets to not cache
		httpResponse.setHeader("Expires", "0");
		httpResponse.setHeader("Cache-Control","must-revalidate, post-check=0, pre-check=0");
		httpResponse.setHeader("Pragma", "public");
		httpResponse.setContentType("text/html");
	}

}
