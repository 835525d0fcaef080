package it.eng.spago.services;

import it.eng.spago.base.SourceBean;
import it.eng.spago.configuration.ConfigSingleton;
import it.eng.spago.dispatching.service.RequestContextIFace;
import it.eng.spago.error.EMFInternalError;
import it.eng.spago.init.InitializerIFace;
import it.eng.spago.tracing.TracerSingleton;

/**
 * Catalogo dei servizi configurati:
 * <SERVICES><SERVICE NAME="..." CLASS="..."><CONFIG .../></SERVICE></SERVICES>.
 * Ogni getService crea un'istanza nuova della classe e, se implementa InitializerIFace, le passa
 * il CONFIG del servizio.
 */
public class ServiceCatalog {

	/**
	 * Built eagerly and holds no state, so this one instance serves every caller.
	 */
	private static ServiceCatalog _instance = new ServiceCatalog();

	public static ServiceCatalog getInstance() {
		return _instance;
	}

	public ServiceInterface getService(RequestContextIFace context, String name) throws Exception {
		SourceBean serviceBean = (SourceBean) ConfigSingleton.getInstance().getFilteredSourceBeanAttribute(
				"SERVICES.SERVICE", "NAME", name);
		// Level 4 is always traced, so the missing name shows up whatever spago.trace says.
		if (serviceBean == null) {
			TracerSingleton.log("Spago", 4, "ServiceCatalog::getService: servizio " + name + " non configurato");
			throw new EMFInternalError("ERROR", "Servizio " + name + " non configurato");
		}
		// CLASS needs a public no-argument constructor. Each call makes a new instance, so a
		// service can keep per-call state.
		ServiceInterface service = (ServiceInterface) Class.forName((String) serviceBean.getAttribute("CLASS"))
				.getDeclaredConstructor().newInstance();
		// The CONFIG is passed before the service is returned, so init always precedes invoke.
		if (service instanceof InitializerIFace) {
			((InitializerIFace) service).init((SourceBean) serviceBean.getAttribute("CONFIG"));
		}
		return service;
	}
}
