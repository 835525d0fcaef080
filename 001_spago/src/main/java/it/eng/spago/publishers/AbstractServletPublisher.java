package it.eng.spago.publishers;

import it.eng.spago.base.RequestContainer;
import it.eng.spago.base.RequestContainerAccess;
import it.eng.spago.base.ResponseContainer;
import it.eng.spago.base.ResponseContainerAccess;
import it.eng.spago.base.SourceBean;
import it.eng.spago.configuration.ConfigSingleton;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

/**
 * Base dei servlet usati come publisher di una ACTION o di una PAGE: init ricava dai container
 * della richiesta la configurazione (_config) e il contenuto (_content) del servizio eseguito.
 */
public abstract class AbstractServletPublisher extends HttpServlet {

	private static final long serialVersionUID = 1L;

	/** CONFIG dell'action o del modulo che ha pubblicato su questo servlet. */
	protected SourceBean _config = null;

	/** Risposta dell'action (tutta la SERVICE_RESPONSE) o del modulo (il suo bean nella risposta). */
	protected SourceBean _content = null;

	/**
	 * Una POST diretta al servlet (senza servizio del framework) lascia _config e _content a null.
	 */
	protected void init(HttpServletRequest httpRequest) throws ServletException {
		// Cleared on every call so a direct POST does not see the previous request's values.
		_config = null;
		_content = null;
		RequestContainer requestContainer = getRequestContainer(httpRequest);
		ResponseContainer responseContainer = ResponseContainerAccess.getResponseContainer(httpRequest);
		// Without containers or a business type there was no framework service, so both stay null.
		if (requestContainer == null || responseContainer == null || responseContainer.getBusinessType() == null)
			return;
		String businessType = responseContainer.getBusinessType();
		// Used for ACTION types. An unrecognised type also looks here under its business name,
		// with _content left null.
		String key = "ACTIONS.ACTION";
		String name = responseContainer.getBusinessName();
		// ACTION_NAME is accepted alongside ACTION, the type ServiceDispatcher sets.
		if (businessType.equalsIgnoreCase("ACTION") || businessType.equalsIgnoreCase("ACTION_NAME")) {
			_content = responseContainer.getServiceResponse();
		} else if (businessType.equalsIgnoreCase("PAGE")) {
			key = "MODULES.MODULE";
			// For a PAGE, both CONFIG and content belong to the last module that completed, not
			// necessarily the last one configured.
			name = (String) requestContainer.getSessionContainer().getPermanentContainer().getAttribute("LAST_MODULE_EXECUTED");
			_content = (SourceBean) responseContainer.getServiceResponse().getAttribute(name);
		}
		SourceBean business = (SourceBean) ConfigSingleton.getInstance().getFilteredSourceBeanAttribute(key, "NAME", name);
		// When no configuration matches, _config stays null even though _content may be set.
		if (business != null)
			_config = (SourceBean) business.getAttribute("CONFIG");
	}

	protected RequestContainer getRequestContainer(HttpServletRequest httpRequest) {
		return RequestContainerAccess.getRequestContainer(httpRequest);
	}

	protected SourceBean getServiceRequest(HttpServletRequest httpRequest) {
		RequestContainer requestContainer = getRequestContainer(httpRequest);
		return requestContainer == null ? null : requestContainer.getServiceRequest();
	}
}
