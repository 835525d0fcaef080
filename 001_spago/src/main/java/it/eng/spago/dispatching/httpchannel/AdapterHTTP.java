package it.eng.spago.dispatching.httpchannel;

import it.eng.spago.base.RequestContainer;
import it.eng.spago.base.RequestContainerAccess;
import it.eng.spago.base.ResponseContainer;
import it.eng.spago.base.ResponseContainerAccess;
import it.eng.spago.base.SessionContainer;
import it.eng.spago.base.SourceBean;
import it.eng.spago.configuration.ConfigSingleton;
import it.eng.spago.dispatching.service.DefaultRequestContext;
import it.eng.spago.dispatching.service.RequestContextIFace;
import it.eng.spago.dispatching.service.ServiceDispatcher;
import it.eng.spago.presentation.PublisherDispatcherIFace;
import it.eng.spago.tracing.TracerSingleton;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

/**
 * Front controller HTTP: copia la richiesta nella SERVICE_REQUEST, esegue PAGE o ACTION_NAME con
 * ServiceDispatcher e inoltra al publisher mappato in PRESENTATION (JSP o SERVLET inoltrati,
 * JAVA = PublisherDispatcherIFace che nomina un altro publisher).
 */
public class AdapterHTTP extends HttpServlet {

	private static final long serialVersionUID = 1L;

	/** Attributi del ResponseContainer per i moduli HTTP (AbstractHttpModule). */
	public static final String HTTP_RESPONSE = "HTTP_RESPONSE";
	public static final String HTTP_RESPONSE_FREEZED = "HTTP_RESPONSE_FREEZED";

	private static final String HTTP_REQUEST = "HTTP_REQUEST";
	private static final String SESSION_CONTAINER = "SPAGO_SESSION_CONTAINER";

	@Override
	public void init() throws ServletException {
		// Configuration paths are resolved against the web application's root directory on disk.
		ConfigSingleton.setRootPath(new File(getServletContext().getRealPath("/")).getPath());
	}

	@Override
	public void service(HttpServletRequest httpRequest, HttpServletResponse httpResponse) throws ServletException, IOException {
		// Fresh containers for every request. Only the SessionContainer outlives it.
		RequestContainer requestContainer = new RequestContainer();
		ResponseContainer responseContainer = new ResponseContainer();
		RequestContextIFace requestContext = new DefaultRequestContext(requestContainer, responseContainer);
		try {
			SourceBean serviceRequest = new SourceBean("SERVICE_REQUEST");
			requestContainer.setServiceRequest(serviceRequest);
			responseContainer.setServiceResponse(new SourceBean("SERVICE_RESPONSE"));
			// Kept here so AbstractHttpModule can write to the HTTP response directly.
			responseContainer.setAttribute(HTTP_RESPONSE, httpResponse);
			setHttpRequestData(httpRequest, requestContainer);
			// Must follow setHttpRequestData, which stores HTTP_REQUEST. Must precede the forms,
			// which skip names already present, so PAGE and ACTION_NAME keep a single value even
			// when repeated.
			handleServiceName(serviceRequest, requestContainer);
			// Creates the HTTP session if there is none, so checkSession always gets one.
			checkSession(httpRequest.getSession(true), requestContext);
			if (ServletFileUpload.isMultipartContent(httpRequest))
				handleMultipartForm(httpRequest, requestContext);
			else
				handleSimpleForm(httpRequest, requestContext);
			ServiceDispatcher.dispatch(requestContainer, responseContainer);
			// A module has already written the whole response, so no publisher runs and the
			// containers are not exposed.
			if (responseContainer.getAttribute(HTTP_RESPONSE_FREEZED) != null)
				return;
			// Attached to the HttpServletRequest so forwarded JSP and servlet publishers can find
			// them.
			RequestContainerAccess.setRequestContainer(httpRequest, requestContainer);
			ResponseContainerAccess.setResponseContainer(httpRequest, responseContainer);
			publish(getPublisherName(responseContainer), httpRequest, httpResponse, requestContainer, responseContainer);
		} catch (ServletException | IOException e) {
			throw e;
		} catch (Exception e) {
			TracerSingleton.log("Spago", 4, "AdapterHTTP::service: richiesta non eseguita", e);
			throw new ServletException(e);
		}
	}

	/**
	 * Il publisher mappato in PRESENTATION.MAPPING al tipo e nome del servizio eseguito.
	 */
	private String getPublisherName(ResponseContainer responseContainer) throws ServletException {
		// The first mapping for the business name whose BUSINESS_TYPE matches, ignoring case,
		// wins. No match is a ServletException.
		for (Object mapping : ConfigSingleton.getInstance().getFilteredSourceBeanAttributeAsList(
				"PRESENTATION.MAPPING", "BUSINESS_NAME", responseContainer.getBusinessName())) {
			if (responseContainer.getBusinessType().equalsIgnoreCase((String) ((SourceBean) mapping).getAttribute("BUSINESS_TYPE")))
				return (String) ((SourceBean) mapping).getAttribute("PUBLISHER_NAME");
		}
		throw new ServletException("AdapterHTTP: nessun publisher per " + responseContainer.getBusinessType() + " "
				+ responseContainer.getBusinessName());
	}

	private void publish(String publisherName, HttpServletRequest httpRequest, HttpServletResponse httpResponse,
			RequestContainer requestContainer, ResponseContainer responseContainer) throws Exception {
		SourceBean publisher = (SourceBean) ConfigSingleton.getInstance().getFilteredSourceBeanAttribute(
				"PUBLISHERS.PUBLISHER", "NAME", publisherName);
		if (publisher == null)
			throw new ServletException("AdapterHTTP: publisher " + publisherName + " non configurato");
		String resource = (String) publisher.getAttribute("RESOURCE");
		TracerSingleton.log("Spago", 5, "AdapterHTTP::publish: " + publisherName + " " + resource);
		// A JAVA publisher only chooses another publisher name, which is resolved again by this
		// same method.
		if ("JAVA".equalsIgnoreCase((String) publisher.getAttribute("TYPE"))) {
			PublisherDispatcherIFace dispatcher = (PublisherDispatcherIFace) Class.forName(resource, true,
					Thread.currentThread().getContextClassLoader()).getDeclaredConstructor().newInstance();
			publish(dispatcher.getPublisherName(requestContainer, responseContainer), httpRequest, httpResponse,
					requestContainer, responseContainer);
		} else {
			// Any other TYPE treats RESOURCE as a path within this context and forwards to it.
			getServletContext().getRequestDispatcher(resource).forward(httpRequest, httpResponse);
		}
	}

	/**
	 * Dati HTTP della richiesta (letti da AbstractStandardTag.getServerUrl) e le RESOURCES
	 * della configurazione.
	 */
	protected void setHttpRequestData(HttpServletRequest httpRequest, RequestContainer requestContainer) {
		requestContainer.setAttribute(HTTP_REQUEST, httpRequest);
		requestContainer.setAttribute("HTTP_REQUEST_SCHEME", httpRequest.getScheme());
		requestContainer.setAttribute("HTTP_REQUEST_SERVER_NAME", httpRequest.getServerName());
		// Stored as a String, like the other request data.
		requestContainer.setAttribute("HTTP_REQUEST_SERVER_PORT", String.valueOf(httpRequest.getServerPort()));
		requestContainer.setAttribute("HTTP_REQUEST_CONTEXT_PATH", httpRequest.getContextPath());
		requestContainer.setAttribute("RESOURCES", ConfigSingleton.getInstance().getAttribute("RESOURCES"));
	}

	/**
	 * Il servizio richiesto (PAGE o ACTION_NAME) preso dai parametri HTTP, prima dei form: un
	 * valore ripetuto vale una volta sola.
	 */
	protected void handleServiceName(SourceBean serviceRequest, RequestContainer requestContainer) throws Exception {
		HttpServletRequest httpRequest = (HttpServletRequest) requestContainer.getAttribute(HTTP_REQUEST);
		for (String name : new String[] { "PAGE", "ACTION_NAME" }) {
			// Only the first value of a repeated parameter is taken.
			if (httpRequest.getParameter(name) != null)
				serviceRequest.setAttribute(name, httpRequest.getParameter(name));
		}
	}

	/**
	 * Il contenitore di sessione (con il suo permanente) vive nella HttpSession.
	 */
	protected void checkSession(HttpSession session, RequestContextIFace requestContext) {
		SessionContainer sessionContainer = (SessionContainer) session.getAttribute(SESSION_CONTAINER);
		if (sessionContainer == null) {
			// Created once per HTTP session, then reused by every later request of that session.
			sessionContainer = new SessionContainer(false);
			session.setAttribute(SESSION_CONTAINER, sessionContainer);
		}
		requestContext.getRequestContainer().setSessionContainer(sessionContainer);
	}

	/**
	 * Campi e file di un form multipart: il file del campo f diventa f_FILEDATA (byte[]) e
	 * f_FILENAME.
	 */
	protected void handleMultipartForm(HttpServletRequest httpRequest, RequestContextIFace requestContext) throws Exception {
		// Parameters the container exposes are copied first.
		handleSimpleForm(httpRequest, requestContext);
		SourceBean serviceRequest = requestContext.getServiceRequest();
		// Snapshot taken before parsing, so a form field is skipped only if the name was there
		// beforehand. Repeated fields in the body are therefore all added.
		SourceBean present = (SourceBean) serviceRequest.cloneObject();
		for (FileItem item : new ServletFileUpload(new DiskFileItemFactory()).parseRequest(httpRequest)) {
			if (item.isFormField()) {
				if (!present.containsAttribute(item.getFieldName()))
					serviceRequest.setAttribute(item.getFieldName(), item.getString("UTF-8"));
			} else {
				// File fields bypass the snapshot check. The whole upload is held as a byte array.
				serviceRequest.setAttribute(item.getFieldName() + "_FILEDATA", item.get());
				serviceRequest.setAttribute(item.getFieldName() + "_FILENAME", item.getName());
			}
		}
	}

	/**
	 * Ogni parametro HTTP (anche ripetuto) nella SERVICE_REQUEST, tranne quelli gia' presenti.
	 */
	protected void handleSimpleForm(HttpServletRequest httpRequest, RequestContextIFace requestContext) throws Exception {
		SourceBean serviceRequest = requestContext.getServiceRequest();
		for (Enumeration<String> names = httpRequest.getParameterNames(); names.hasMoreElements();) {
			String name = names.nextElement();
			// Checked once per name before its values are added, so every value of a repeated
			// parameter goes in. A name set earlier, such as PAGE, keeps its single value.
			if (!serviceRequest.containsAttribute(name)) {
				for (String value : httpRequest.getParameterValues(name))
					serviceRequest.setAttribute(name, value);
			}
		}
	}
}
