package it.eng.spagocmsexample.modules;

import it.eng.spago.base.RequestContainer;
import it.eng.spago.base.SessionContainer;
import it.eng.spago.base.SourceBean;
import it.eng.spago.cms.CmsManager;
import it.eng.spago.cms.exceptions.BuildOperationException;
import it.eng.spago.cms.exceptions.OperationExecutionException;
import it.eng.spago.cms.operations.DeleteOperation;
import it.eng.spago.dispatching.module.AbstractHttpModule;
import it.eng.spago.error.EMFErrorHandler;
import it.eng.spago.error.EMFUserError;

/**
 * Deletes the node at "pathToErase" and sends the view back to its parent folder.
 */
public class EraseModule extends AbstractHttpModule {
    
	public void init(SourceBean config) {
		
	}
	
	public void service(SourceBean request, SourceBean response) {
		// Variabili della richiesta http
		RequestContainer requestContainer = getRequestContainer();
		// contenitore di sessione
		SessionContainer session = requestContainer.getSessionContainer();
		EMFErrorHandler errorHandler = getErrorHandler();
		// Path del nodo da cancellare
		String path = (String) request.getAttribute("pathToErase");
		// indago path del padre per farlo visualizzare dopo
		int ind = path.lastIndexOf("/");
		// A path whose only slash is the leading one, or that has no slash at all, gets the root
		// as parent. "/doc" gives "/", and "/a/b" gives "/a".
		String pathFather = "/";
		if (ind>0) pathFather = path.substring(0,ind);

		try {
			// genera l'operazione da passare al cms
			DeleteOperation delOp = new DeleteOperation();
			// setta il path dell'operazione
			delOp.setPath(path);
			
			// crea il manager del CMS
			CmsManager manager = new CmsManager();
          
			// esegue l'operazione
			manager.execDeleteOperation(delOp);
		} catch (BuildOperationException boe) {
			System.out.println(boe);
			errorHandler.addError(new EMFUserError("ERROR", 16));
			return;
		} catch (OperationExecutionException oee) {
			System.out.println(oee);
			errorHandler.addError(new EMFUserError("ERROR", 16));
			return;
		} 
		// This is set only after a successful delete, so the view moves to the parent and not to
		// the erased node.
		session.setAttribute("pathToOpen", pathFather);
	}

	

}
