package it.eng.spago.dispatching.service;

import it.eng.spago.base.RequestContainer;
import it.eng.spago.base.ResponseContainer;
import it.eng.spago.base.SessionContainer;
import it.eng.spago.base.SourceBean;
import it.eng.spago.configuration.ConfigSingleton;
import it.eng.spago.dispatching.action.ActionFactory;
import it.eng.spago.error.EMFAbstractError;
import it.eng.spago.error.EMFInternalError;
import it.eng.spago.init.InitializerIFace;
import it.eng.spago.tracing.TracerSingleton;

/**
 * Esegue il servizio nominato dalla SERVICE_REQUEST, per ogni canale (HTTP, JMS):
 * ACTION_NAME l'action, PAGE i moduli della pagina nell'ordine configurato.
 */
public class ServiceDispatcher {

	/**
	 * Un'action risponde nella SERVICE_RESPONSE, ogni modulo in un bean col suo nome dentro la
	 * SERVICE_RESPONSE. Tipo e nome del servizio vanno sul ResponseContainer; l'eccezione di un
	 * modulo o di un'action diventa un errore del suo EMFErrorHandler (i moduli successivi non
	 * sono eseguiti). Una PAGE o un modulo non configurati sono rilanciati come eccezione.
	 */
	public static void dispatch(RequestContainer requestContainer, ResponseContainer responseContainer) throws Exception {
		// Bound to the current thread so code without a context, such as MessageBundle.getLocale,
		// finds this request.
		RequestContainer.setRequestContainer(requestContainer);
		ResponseContainer.setResponseContainer(responseContainer);
		// Other channels may arrive without a SERVICE_RESPONSE.
		if (responseContainer.getServiceResponse() == null)
			responseContainer.setServiceResponse(new SourceBean("SERVICE_RESPONSE"));
		SourceBean serviceRequest = requestContainer.getServiceRequest();
		SourceBean serviceResponse = responseContainer.getServiceResponse();
		RequestContextIFace requestContext = new DefaultRequestContext(requestContainer, responseContainer);
		String actionName = (String) serviceRequest.getAttribute("ACTION_NAME");
		// ACTION_NAME takes precedence, so PAGE is ignored whenever both are present.
		if (actionName != null) {
			responseContainer.setBusinessType("ACTION");
			responseContainer.setBusinessName(actionName);
			// An ActionException here propagates to the caller instead of becoming an
			// error-handler entry.
			ServiceIFace action = ActionFactory.getAction(requestContainer);
			((RequestContextIFace) action).setRequestContext(requestContext);
			run(action, actionName, serviceRequest, serviceResponse, responseContainer);
			return;
		}
		String pageName = (String) serviceRequest.getAttribute("PAGE");
		ConfigSingleton config = ConfigSingleton.getInstance();
		SourceBean page = (SourceBean) config.getFilteredSourceBeanAttribute("PAGES.PAGE", "NAME", pageName);
		if (page == null)
			throw new Exception("ServiceDispatcher::dispatch: PAGE " + pageName + " non configurata");
		responseContainer.setBusinessType("PAGE");
		responseContainer.setBusinessName(pageName);
		// Runs in the page's configured order. The page only references modules by NAME, and their
		// CLASS and CONFIG come from the global MODULES.MODULE.
		for (SourceBean moduleRef : page.getAttributeAsList("MODULES.MODULE")) {
			String moduleName = (String) moduleRef.getAttribute("NAME");
			SourceBean moduleBean = (SourceBean) config.getFilteredSourceBeanAttribute("MODULES.MODULE", "NAME", moduleName);
			if (moduleBean == null)
				throw new Exception("ServiceDispatcher::dispatch: modulo " + moduleName + " non configurato");
			ServiceIFace module = (ServiceIFace) Class.forName((String) moduleBean.getAttribute("CLASS"), true,
					Thread.currentThread().getContextClassLoader()).getDeclaredConstructor().newInstance();
			((InitializerIFace) module).init((SourceBean) moduleBean.getAttribute("CONFIG"));
			((RequestContextIFace) module).setRequestContext(requestContext);
			// af_form della pagina: i tag trovano cosi' il modulo della loro form
			SourceBean moduleResponse = new SourceBean(moduleName);
			if (moduleRef.getAttribute("af_form") != null)
				moduleResponse.setAttribute("af_form", moduleRef.getAttribute("af_form"));
			// Added before running, so a failing module still leaves its bean, possibly partial,
			// in the response.
			serviceResponse.setAttribute(moduleResponse);
			// The first failing module stops the page, and LAST_MODULE_EXECUTED is not updated for
			// it.
			if (!run(module, moduleName, serviceRequest, moduleResponse, responseContainer))
				return;
			// Records the last module that completed. AbstractServletPublisher uses it to pick its
			// content and CONFIG.
			SessionContainer sessionContainer = requestContainer.getSessionContainer();
			if (sessionContainer != null)
				sessionContainer.getPermanentContainer().setAttribute("LAST_MODULE_EXECUTED", moduleName);
		}
	}

	private static boolean run(ServiceIFace service, String name, SourceBean request, SourceBean response,
			ResponseContainer responseContainer) {
		try {
			service.service(request, response);
			return true;
		} catch (Exception e) {
			TracerSingleton.log("Spago", 4, "ServiceDispatcher::run: errore in " + name, e);
			// Framework errors are kept as thrown. Any other exception is wrapped with severity
			// ERROR.
			responseContainer.getErrorHandler().addError(
					e instanceof EMFAbstractError ? (EMFAbstractError) e : new EMFInternalError("ERROR", e));
			return false;
		}
	}
}
