package it.eng.spago.dispatching.action;

import it.eng.spago.base.RequestContainer;
import it.eng.spago.base.SourceBean;
import it.eng.spago.configuration.ConfigSingleton;
import it.eng.spago.init.InitializerIFace;

/**
 * Crea l'action nominata da ACTION_NAME della richiesta, dalla configurazione ACTIONS.ACTION
 * (NAME, CLASS, CONFIG).
 */
public class ActionFactory {

	/**
	 * Ritorna una nuova istanza dell'action, gia' inizializzata con la sua CONFIG.
	 */
	public static ActionIFace getAction(RequestContainer requestContainer) throws ActionException {
		String actionName = (String) requestContainer.getServiceRequest().getAttribute("ACTION_NAME");
		// A missing ACTION_NAME or an unknown name leaves actionBean null. The failure then
		// happens inside the try and is reported as an ActionException.
		SourceBean actionBean = (SourceBean) ConfigSingleton.getInstance().getFilteredSourceBeanAttribute(
				"ACTIONS.ACTION", "NAME", actionName);
		try {
			// The class needs a public no-arg constructor and must implement both ActionIFace and
			// InitializerIFace. It is loaded through the thread's context class loader.
			ActionIFace action = (ActionIFace) Class.forName((String) actionBean.getAttribute("CLASS"), true,
					Thread.currentThread().getContextClassLoader()).getDeclaredConstructor().newInstance();
			((InitializerIFace) action).init((SourceBean) actionBean.getAttribute("CONFIG"));
			return action;
		} catch (Exception e) {
			throw new ActionException("ActionFactory::getAction: action " + actionName + " non configurata o non valida", e);
		}
	}
}
