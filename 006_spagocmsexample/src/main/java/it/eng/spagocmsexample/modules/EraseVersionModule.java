/*
 * Deletes a single version of a CMS node. The request names the node path and the version, and the
 * path is first checked by building a Path. A DeleteOperation carrying both values is then run
 * through a new CmsManager. The session attribute pathToOpen is set to the node path only on
 * success; every failure adds a user error to the framework's error handler and returns early,
 * leaving the session as it was.
 */
package it.eng.spagocmsexample.modules;

import it.eng.spago.base.RequestContainer;
import it.eng.spago.base.SessionContainer;
import it.eng.spago.base.SourceBean;
import it.eng.spago.cms.CmsManager;
import it.eng.spago.cms.exceptions.BuildOperationException;
import it.eng.spago.cms.exceptions.OperationExecutionException;
import it.eng.spago.cms.exceptions.PathNotValidException;
import it.eng.spago.cms.operations.DeleteOperation;
import it.eng.spago.cms.util.Path;
import it.eng.spago.dispatching.module.AbstractHttpModule;
import it.eng.spago.error.EMFErrorHandler;
import it.eng.spago.error.EMFUserError;

public class EraseVersionModule extends AbstractHttpModule {

	public void init(SourceBean config) {

	}

	public void service(SourceBean request, SourceBean response) {
		// oggetti della richiesta http
		RequestContainer requestContainer = getRequestContainer();
		SessionContainer session = requestContainer.getSessionContainer();
		EMFErrorHandler errorHandler = getErrorHandler();

		// estraggo i parametri della richiesta
		String path = (String) request.getAttribute("pathToErase");
		String version = (String) request.getAttribute("versionToErase");

		// calcolo il path del padre
		Path p = null;
		try {
			// An invalid path stops the request here with error 6, before any CMS call is made.
			p = Path.create(path);
		} catch (PathNotValidException e) {
			EMFUserError error = new EMFUserError("ERROR", "6");
			errorHandler.addError(error);
			return;
		}
		Path pFather = p.getPathAncestor(1);
		String pathFather = pFather.getAbsPathStr();

		// genera l'operazione da passare al cms
		try {
			// The two-argument constructor ties the deletion to the given version; a failure while
			// building or executing it maps to error 17.
			DeleteOperation delOp = new DeleteOperation(path, version);

			// crea il manager del CMS
			CmsManager manager = new CmsManager();

			// esegue l'operazione
			manager.execDeleteOperation(delOp);
		} catch (BuildOperationException e) {
			e.printStackTrace();
			EMFUserError error = new EMFUserError("ERROR", "17");
			errorHandler.addError(error);
			return;
		} catch (OperationExecutionException e) {
			e.printStackTrace();
			EMFUserError error = new EMFUserError("ERROR", "17");
			errorHandler.addError(error);
			return;
		}
		session.setAttribute("pathToOpen", path);
	}

}
