/*
 * Loads a CMS node's metadata for a details page: children, properties and versions, but not
 * content, optionally for one version. The node goes into the response as descriptorObject.
 * showVersions is "false" when a specific version was requested and "true" otherwise. Any
 * exception adds error 13.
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

public class ShowDetailsModule extends AbstractHttpModule {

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
		try {
			GetOperation getOp = new GetOperation();
			getOp.setPath(path);
			getOp.setRetriveChildsInformation("true");
			getOp.setRetriveContentInformation("false");
			getOp.setRetrivePropertiesInformation("true");
			getOp.setRetriveVersionsInformation("true");

			// crea il manager del CMS
			CmsManager manager = new CmsManager();

			CmsNode cmsnode = null;
			// A null version leaves the operation without one; any other value is passed through
			// setVersion before the same call.
			if (version == null)
				cmsnode = manager.execGetOperation(getOp);
			else {
				getOp.setVersion(version);
				cmsnode = manager.execGetOperation(getOp);
			}
			response.setAttribute("descriptorObject", cmsnode);
			// For example, a version attribute of 3 gives showVersions "false", while no version
			// attribute gives "true".
			if (version != null)
				response.setAttribute("showVersions", "false");
			else
				response.setAttribute("showVersions", "true");
		} catch (Exception e) {
			EMFUserError error = new EMFUserError("ERROR", 13);
			errorHandler.addError(error);
			return;
		}
	}

}
