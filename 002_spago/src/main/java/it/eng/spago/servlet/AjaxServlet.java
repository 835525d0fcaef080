/*
 * Handles an Ajax request through the Spago action machinery and writes a plain-text reply. Fresh
 * request and response containers, each holding an empty service bean, are registered first; then
 * the inherited helpers copy in request data, the service name and session details and parse the
 * body as either a multipart or a simple form. ActionFactory picks the action, which is handed the
 * request context and fills the response bean. The reply is the escaped "id" request attribute, a
 * pipe, then the response bean as XML.
 */
package it.eng.spago.servlet;

import it.eng.spago.base.RequestContainer;
import it.eng.spago.base.ResponseContainer;
import it.eng.spago.base.SourceBean;
import it.eng.spago.base.SourceBeanException;
import it.eng.spago.dispatching.action.ActionException;
import it.eng.spago.dispatching.action.ActionFactory;
import it.eng.spago.dispatching.action.ActionIFace;
import it.eng.spago.dispatching.httpchannel.AdapterHTTP;
import it.eng.spago.dispatching.service.DefaultRequestContext;
import it.eng.spago.dispatching.service.RequestContextIFace;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.fileupload.servlet.ServletRequestContext;

public class AjaxServlet extends AdapterHTTP {

	public AjaxServlet() {
		super();
	}

	@Override
	public  void  service(HttpServletRequest httpRequest, HttpServletResponse httpResponse) throws ServletException, IOException{
		// These three headers and the zero expiry ask browsers and proxies not to reuse a cached
		// reply.
		httpResponse.setHeader("Expires", "0");
		httpResponse.setHeader("Cache-Control", "must-revalidate, post-check=0, pre-check=0");
		httpResponse.setHeader("Pragma", "public");
		httpResponse.setContentType("text/html");
		RequestContainer requestContainer = new RequestContainer();
	    // Both containers are registered through their static setters before any helper or action
	    // runs.
	    RequestContainer.setRequestContainer(requestContainer);
	   
	    ResponseContainer responseContainer = new ResponseContainer();
	    ResponseContainer.setResponseContainer(responseContainer);
	    RequestContextIFace  requestContext = new DefaultRequestContext(requestContainer,responseContainer);
	    try {
	      // The service beans must be attached before the helpers below fill them.
	      SourceBean serviceRequest = new SourceBean("SERVICE_REQUEST");
	      
	      requestContainer.setServiceRequest(serviceRequest);
	      SourceBean serviceResponse = new SourceBean("SERVICE_RESPONSE");
	      responseContainer.setServiceResponse(serviceResponse);
	      setHttpRequestData(httpRequest, requestContainer);
	      handleServiceName(serviceRequest, requestContainer);
	      // Passing true creates a session when the request has none, so checkSession always
	      // receives one.
	      HttpSession session = httpRequest.getSession(true);
	      checkSession(session, requestContext);
	      // A multipart body is routed to the upload parser; any other body is read as ordinary
	      // parameters.
	      boolean isMultipart = ServletFileUpload.isMultipartContent(new ServletRequestContext(httpRequest));      
	      if (isMultipart) {
	         handleMultipartForm(httpRequest, requestContext);	        
	      }   
	      else {
	         handleSimpleForm(httpRequest, requestContext);
	      }            
	      
	      ActionIFace action = ActionFactory.getAction(requestContainer);
	      ((RequestContextIFace)action).setRequestContext(requestContext);
	      action.service(serviceRequest, serviceResponse);
	      
	      String id = (String)serviceRequest.getAttribute("id");
	      PrintWriter out = httpResponse.getWriter();
	      // A missing id becomes the text "null", giving "null|…"; an id of a<b is sent as
	      // "a&lt;b|".
	      out.print(ReloadServlet.escapeHtml(String.valueOf(id))+"|");
	      out.print(serviceResponse.toXML(false, false));
	      out.flush();
	      
	    } catch (SourceBeanException ex) {    	
	    	// Every failure is logged, then rethrown as a ServletException wrapping the cause.
	    	ex.printStackTrace();
	    	throw new ServletException(ex);
	    } catch (ActionException ex) {	      
	    	ex.printStackTrace();
	    	throw new ServletException(ex);
	    } catch (Exception ex) {	      
	    	ex.printStackTrace();
	    	throw new ServletException(ex);
	    } 
	}  

}
