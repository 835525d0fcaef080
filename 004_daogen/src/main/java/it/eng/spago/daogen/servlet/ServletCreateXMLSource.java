/*
 * Pulls one configuration block out of `ConfigSingleton`, chosen by the `KEY` and `NAME` request
 * parameters. It can narrow that block to one fieldset and, within it, one field. The block is
 * shown as an XML document inside an editable textarea, next to a proposed file path under the
 * configured XML folder. Submitting with `WRITE` saves the edited text through the inherited
 * `saveFile`.
 */
package it.eng.spago.daogen.servlet;

import it.eng.spago.base.SourceBean;
import it.eng.spago.configuration.ConfigSingleton;
import it.eng.spago.configuration.SkeletonsManager;

import java.io.IOException;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ServletCreateXMLSource extends AbstractServletFileCreate {/**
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

		// The save branch returns before `init`, so saving depends only on the posted parameters.
		if (httpRequest.getParameter("WRITE") != null) {
			saveFile(httpRequest, out, "source", "filename");
			out.flush();
			return;
		}

		init(httpRequest);

		SourceBean xmlData=null;
		
		String key=httpRequest.getParameter("KEY");
		// `KEY` must contain a dot; without one, `indexOf` returns -1 and `substring` throws. The
		// text before the first dot becomes the wrapping element, for example `VALIDATIONS` from
		// `VALIDATIONS.SERVICE`.
		int pos=key.indexOf(".");
		String blockHead=key.substring(0,pos);
		String name=httpRequest.getParameter("NAME");
		// Field validators are matched on their `FIELDTYPE` attribute; every other block is
		// matched on `NAME`.
		if (key.equalsIgnoreCase("FIELD-VALIDATORS.FIELD-VALIDATOR")) {
			xmlData=(SourceBean)ConfigSingleton.getInstance().getFilteredSourceBeanAttribute(key,"FIELDTYPE",name);
		}else{
			xmlData=(SourceBean)ConfigSingleton.getInstance().getFilteredSourceBeanAttribute(key,"NAME",name);
		}

		String fieldsetName=httpRequest.getParameter("FIELDSETNAME");
		// A field is looked up only inside the selected fieldset. A `FIELDNAME` sent without a
		// `FIELDSETNAME` is ignored.
		if (fieldsetName!=null && fieldsetName.trim().length()>0){
			xmlData=(SourceBean)xmlData.getFilteredSourceBeanAttribute("CONFIG.FIELDS.FIELDSET","NAME",fieldsetName);
			String fieldName=httpRequest.getParameter("FIELDNAME");
			if (fieldName!=null&&fieldName.trim().length()>0){
				xmlData=(SourceBean)xmlData.getFilteredSourceBeanAttribute("FIELD","NAME",fieldName);
			}
		}


		SourceBean buttons=(SourceBean)xmlData.getAttribute("CONFIG.BUTTONS");
		if (buttons!=null){
			buttons=SkeletonsManager.clearSkeletonBean(buttons);
		}

		String xmlOut=xmlData.toString(true,true);
		// Cuts off the first line of the serialised bean but keeps the newline, so the block
		// starts on its own line.
		xmlOut=xmlOut.substring(xmlOut.indexOf('\n'));
		String suffix="";
		// `NAME` `Login` with this key proposes `LoginValidation.xml`; any other key proposes
		// `Login.xml`.
		if (key.equalsIgnoreCase("VALIDATIONS.SERVICE")){
			suffix="Validation";
		}
		String fileName = ConfigSingleton.getInstance().getAttribute("DAOGEN.pathXMLFile") + "/" + name + suffix + ".xml";
		String action = "http://" + httpRequest.getServerName() + ":" + httpRequest.getServerPort() + httpRequest.getContextPath() + "/servlet/" + getServletName();
		out.println("<html><body><form name=\"f1\" method=\"post\" action=\"" + action + "\">");
		out.println("<input type=\"submit\" name=\"WRITE\" value=\"WRITE\">");
		out.println("<input type=\"text\" name=\"filename\" size=\"105\" value=\"" + ServletCreateStatements.escapeHtml(fileName) + "\"><br>");
		out.println("<textarea name=\"source\" cols=92 rows=30>");
		
		// The prolog and comment go inside the textarea, so they become part of the text that is
		// saved.
		out.println("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>");
		
		//scrittura data corrente
		DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		Date date = new Date();
		// The time is formatted in the server's default time zone.
		out.println("<!-- Creation date and time :"+formatter.format(date)+" -->\n");
		out.println("<"+blockHead+">");
		// `write` is used instead of `println` because the text already begins with a newline.
		out.write(ServletCreateStatements.escapeHtml(xmlOut));
		out.println("</"+blockHead+">");
		out.println("</textarea>");
		out.println("</form></body></html>");
		out.flush();
	}

	private void setHeader(HttpServletResponse httpResponse)
	throws ServletException {
		// Sets to not cache
		httpResponse.setHeader("Expires", "0");
		httpResponse.setHeader("Cache-Control","must-revalidate, post-check=0, pre-check=0");
		httpResponse.setHeader("Pragma", "public");
		httpResponse.setContentType("text/html");
	}

}
