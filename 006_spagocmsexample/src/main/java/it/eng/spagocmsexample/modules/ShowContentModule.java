/*
 * Streams the stored content of a CMS node, optionally of a given version, straight to the HTTP
 * client. The GetOperation asks only for content, and the node's name then picks a MIME type
 * through getMime. An unknown type makes the response an attachment download instead. After
 * freezeHttpResponse the bytes are copied to the servlet output stream. Any exception adds error
 * 12, and the content stream is closed in the finally block on both paths.
 */
package it.eng.spagocmsexample.modules;

import it.eng.spago.base.RequestContainer;
import it.eng.spago.base.SourceBean;
import it.eng.spago.cms.CmsManager;
import it.eng.spago.cms.CmsNode;
import it.eng.spago.cms.operations.GetOperation;
import it.eng.spago.dispatching.module.AbstractHttpModule;
import it.eng.spago.error.EMFErrorHandler;
import it.eng.spago.error.EMFUserError;

import java.io.IOException;
import java.io.InputStream;

import javax.servlet.ServletOutputStream;

public class ShowContentModule extends AbstractHttpModule {

	public void init(SourceBean config) {

	}

	public void service(SourceBean request, SourceBean response) {
		// oggetti della richiesta http
		RequestContainer requestContainer = getRequestContainer();
		requestContainer.getSessionContainer();
		EMFErrorHandler errorHandler = getErrorHandler();

		// estraggo i parametri della richiesta
		String path = (String) request.getAttribute("path");
		String version = (String) request.getAttribute("version");

		// genera l'operazione da passare al cms
		InputStream is = null;
		try {
			GetOperation getOp = new GetOperation();
			getOp.setPath(path);
			getOp.setRetriveChildsInformation("false");
			getOp.setRetriveContentInformation("true");
			getOp.setRetrivePropertiesInformation("false");
			getOp.setRetriveVersionsInformation("false");

			// crea il manager del CMS
			CmsManager manager = new CmsManager();

			CmsNode cmsnode = null;
			// Without a version attribute no version is set on the operation; otherwise the
			// requested one is fetched.
			if (version == null)
				cmsnode = manager.execGetOperation(getOp);
			else {
				getOp.setVersion(version);
				cmsnode = manager.execGetOperation(getOp);
			}

			is = cmsnode.getContent();
			String nameFile = cmsnode.getName();
			String mime = getMime(nameFile);
			// An empty MIME string means no known extension, so a Content-Disposition attachment
			// header carrying the node name is sent instead of a content type.
			if (mime.equals(""))
				getHttpResponse().setHeader(
						"Content-Disposition",
						"attachment; filename=\"" + nameFile + "\";");
			else
				getHttpResponse().setContentType(mime);

			freezeHttpResponse();
			ServletOutputStream sos = null;
			sos = getHttpResponse().getOutputStream();

			// poi ci metto il file
			int read = 0;
			// Copies one byte per read until read returns -1 at end of stream.
			while ((read = is.read()) != -1)
				sos.write(read);
			sos.flush();
			sos.close();
		} catch (Exception e) {
			EMFUserError error = new EMFUserError("ERROR", 12);
			errorHandler.addError(error);
			return;
		} finally {
			// lo stream del contenuto si chiude sia dopo l'invio sia dopo un errore
			try {
				if (is != null)
					is.close();
			} catch (IOException e) {
			}
		}
	}
	
	
	private String getMime(String name) {

		String mime = "";
		
		// With no dot, lastIndexOf gives -1 and the whole name becomes the extension, so README
		// maps to "". Matching is case-sensitive, so report.PDF also yields "".
		int indexLastPoint = name.lastIndexOf('.');
		String ext = name.substring(indexLastPoint + 1);
		
		//TODO switch
		if (ext.equals("txt"))
			mime = "text/plain";
		else if (ext.equals("pdf"))
			mime = "application/pdf";
		else if (ext.equals("xml"))
			mime = "text/xml";
		else if (ext.equals("rtf"))
			mime = "text/rtf";
		else if (ext.equals("css"))
			mime = "text/css";
		else if (ext.equals("html"))
			mime = "text/html";
		else if (ext.equals("htm"))
			mime = "text/html";
	    else if (ext.equals("gif"))
	    	mime = "image/gif";
	    else if (ext.equals("jpeg"))
	    	mime = "image/jpeg";
	    else if (ext.equals("jpg"))
	    	mime = "image/jpeg";	
	    else if (ext.equals("doc"))
	    	mime = "application/msword";
		
	    return mime;
	}

}
