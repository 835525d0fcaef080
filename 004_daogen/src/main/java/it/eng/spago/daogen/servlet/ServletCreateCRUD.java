/*
 * Servlet that builds generated code from configured fillers and lets the user save the results. A
 * plain request turns the request's text attributes into a variable map and runs each filler
 * listed under FILLERS.FILLER. It streams their HTML fragments inside a form that posts back to
 * this servlet. A post carrying WRITE skips generation and instead saves each posted name/content
 * pair as a file through the base class. Per-request data is kept in instance fields, so service
 * is synchronized to stop concurrent requests from overwriting each other's state.
 */
package it.eng.spago.daogen.servlet;

import it.eng.spago.base.RequestContainer;
import it.eng.spago.base.ResponseContainer;
import it.eng.spago.base.ResponseContainerAccess;
import it.eng.spago.base.SourceBean;
import it.eng.spago.base.SourceBeanAttribute;
import it.eng.spago.daogen.filler.AbstractFiller;
import it.eng.spago.daogen.filler.FillerFactory;
import it.eng.spago.tracing.TracerSingleton;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.ServletException;

public class ServletCreateCRUD extends AbstractServletFileCreate {


	private static final long serialVersionUID = -5161391272967213552L;

	/**
	 * Variables passed to every filler. Each init call rebuilds them from the String-valued
	 * attributes of the service request, so attributes that are not strings are left out.
	 */
	private HashMap<String, String> _variablesMap;
	private String _templatePath;
	
    protected RequestContainer _requestContainer;
    protected ResponseContainer _responseContainer;    
    protected SourceBean _serviceRequest; 
    protected SourceBean _serviceResponse;

    public ServletCreateCRUD() {
        super();
    }
    
    protected void init(HttpServletRequest httpRequest)
    throws ServletException
    {
        super.init(httpRequest);
        _requestContainer = getRequestContainer(httpRequest);
        _responseContainer = ResponseContainerAccess.getResponseContainer(httpRequest);
        _serviceRequest = _requestContainer.getServiceRequest();
        _serviceResponse = _responseContainer.getServiceResponse();
        // le variabili partono dai parametri testuali della richiesta (es. ?FILEFISICO?)
        _variablesMap = new HashMap<String, String>();
        for (SourceBeanAttribute attribute : _serviceRequest.getContainedAttributes()) {
            if (attribute.getValue() instanceof String)
                _variablesMap.put(attribute.getKey(), (String) attribute.getValue());
        }
    }
        
    @Override
    protected void saveFile(HttpServletRequest httpRequest, PrintWriter out, String sourceParName, String filenameParName) throws ServletException {
        // ogni coppia postata <x><sourceParName> / <x><filenameParName> diventa un file
        Enumeration<String> names = httpRequest.getParameterNames();
        while (names.hasMoreElements()) {
            String name = names.nextElement();
            // For a parameter named DAOmodulefilename the prefix is DAO. With the empty
            // sourceParName that service passes, the content is read from the parameter named DAO
            // itself. Each matching name causes one write and one HTML line in the response.
            if (name.endsWith(filenameParName)) {
                String prefix = name.substring(0, name.length() - filenameParName.length());
                super.saveFile(httpRequest, out, prefix + sourceParName, name);
            }
        }
    }

    
    protected synchronized void service(HttpServletRequest httpRequest, HttpServletResponse httpResponse)
    throws ServletException, IOException
    {
        PrintWriter out = httpResponse.getWriter();
        setHeader(httpResponse);
        // The WRITE submit button on the generated form sets this parameter, so posting that form
        // saves files instead of generating them again.
        if (httpRequest.getParameter("WRITE") != null) {
            saveFile(httpRequest, out, "", "modulefilename");
            out.flush();
            return;
        }

        // Only the generation path needs init. The WRITE path reads raw request parameters and
        // uses none of the containers or variables.
        init(httpRequest);
        String action = "http://" + httpRequest.getServerName() + ":" + httpRequest.getServerPort() +
        httpRequest.getContextPath() + "/servlet/" + getServletName();
        out.println("<html><body><form name=\"f1\" method=\"post\" action=\"" + action + "\">");
        out.println("<input type=\"submit\" name=\"WRITE\" value=\"WRITE\"><br>");
        // un passo per filler: CLASS e TEMPLATE del filler, PARAMETER (TPLPARNAME, VALUE) del template
        for (SourceBean step : _config.getAttributeAsList("FILLERS.FILLER")) {
            AbstractFiller filler = null;
            try {
                // The filler class named by CLASS is built with the shared variables and
                // containers. Any failure to create it is logged and ends the request with a
                // ServletException.
                filler = FillerFactory.getInstance().getFiller((String) step.getAttribute("CLASS"), _variablesMap, _requestContainer, _responseContainer);
            } catch (Exception e) {
                TracerSingleton.log("Spago", 4, "ServletCreateCRUD::service::Error", e);
                throw new ServletException(e);
            }
            // Each filler renders its TEMPLATE using the step's own configuration. A null fragment
            // is skipped.
            StringBuffer part = filler.service((String) step.getAttribute("TEMPLATE"), step);
            if (part != null)
                out.println(part);
        }
        out.println("</form></body></html>");
        out.flush();
    }

	protected SourceBean getRowsAtIndex(int index) {
		// Returns the ROWS entry of _content at position index, in the order the list holds them.
		return _content.getAttributeAsList("ROWS").get(index);
	}

	protected int replaceToken(StringBuffer templateFile, String tplkey, String newString) throws IOException {
		int countReplace = 0;
		int index=0;
		int tplKeySize = tplkey.length();
		// Replaces every occurrence and returns how many it replaced. For example, template
		// a?X?b?X? with key ?X? and value 1 becomes a1b1 and the method returns 2. The search
		// resumes after the inserted text, so a value that contains the key is not scanned again.
		while ((index = templateFile.indexOf(tplkey, index)) != -1) {
			countReplace++;
			templateFile.replace(index, index+tplKeySize , newString);
			index += newString.length();
		}
		return countReplace;
	}

	private void setHeader(HttpServletResponse httpResponse)
	throws ServletException
	{
		// These headers tell browsers and proxies not to reuse a cached copy, so each visit shows
		// freshly generated output.
		httpResponse.setHeader("Expires","0");
		httpResponse.setHeader("Cache-Control", "must-revalidate, post-check=0, pre-check=0");
		httpResponse.setHeader("Pragma", "public"); 
		httpResponse.setContentType("text/html");
	}
	
}
