package it.eng.spagocmsexample.modules;

import it.eng.spago.base.RequestContainer;
import it.eng.spago.base.SessionContainer;
import it.eng.spago.base.SourceBean;
import it.eng.spago.cms.CmsManager;
import it.eng.spago.cms.CmsProperty;
import it.eng.spago.cms.exceptions.BuildOperationException;
import it.eng.spago.cms.exceptions.OperationExecutionException;
import it.eng.spago.cms.operations.SetOperation;
import it.eng.spago.dispatching.module.AbstractHttpModule;
import it.eng.spago.error.EMFErrorHandler;
import it.eng.spago.error.EMFUserError;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Creates a folder (a "container" node) under the parent path and sets its properties from the
 * request.
 */
public class AddFolderModule extends AbstractHttpModule {
	
	public void init(SourceBean config) {

	}

	public void service(SourceBean request, SourceBean response) {
		// Variabili della richiesta http
		RequestContainer requestContainer = getRequestContainer();
		// contenitore di sessione
		SessionContainer session = requestContainer.getSessionContainer();
		EMFErrorHandler errorHandler = getErrorHandler();
		// estraggo il path del padre, il nome del folder e l'accordion delle properties
		String pathAncestor = (String) request.getAttribute("pathAncestor");
		String nameFolder = (String) request.getAttribute("nameFolder");
		String allPropStr = (String) request.getAttribute("properties");
		
		// Costruisco il path della folder
		String pathSetOp = "";
		// The root already ends with a slash, so none is added: "/" + "docs" gives "/docs", while
		// "/a" + "docs" gives "/a/docs".
		if (pathAncestor.equals("/")) pathSetOp = pathAncestor + nameFolder;
		else pathSetOp = pathAncestor + "/" + nameFolder;
		
		try {
			// genera l'operazione da passare al cms
			SetOperation setOp = new SetOperation();
			
			// setta il path dell'operazione
			setOp.setPath(pathSetOp);
			
			// setta un flag: false -> non voglio cancellare le properties vecchie;
			// true -> cancello le properties vecchie (il nodo rimane inalterato)
			setOp.setEraseOldProperties(false);
			
			// setta il tipo dell'operazione 
			setOp.setType("container");
			
			// setta la list delle properties CmsProperty
			List properties = new ArrayList();
			
			// Properties arrive as "name=value" pairs joined by ';'. Only the first '=' splits, so
			// "a=1;b=x=y" gives a="1" and b="x=y". Empty tokens between two ';' never reach the
			// loop.
			StringTokenizer stk = new StringTokenizer(allPropStr,";");
	        while(stk.hasMoreTokens()){
	            String token = stk.nextToken();
	            
	            int indUg = token.indexOf("=");
	            // un token senza '=' non e' una property: lo salto
	            if (indUg < 0) continue;
	            String nameprop = token.substring(0,indUg);
	            String valueProp = token.substring(indUg+1);
	            String [] valuePropArr = new String[1];
	            valuePropArr[0] = valueProp;
	            CmsProperty prop = new CmsProperty(nameprop,valuePropArr);
	            properties.add(prop);
	        }
			
			setOp.setProperties(properties);
			
			// crea il manager del CMS
			CmsManager manager = new CmsManager();
			
			// esegue l'operazione
			manager.execSetOperation(setOp);
			
			
		} catch (BuildOperationException boe) {
			System.out.println(boe);
			errorHandler.addError(new EMFUserError("ERROR", 15));
			return;
		} catch (OperationExecutionException oee) {
			System.out.println(oee);
			errorHandler.addError(new EMFUserError("ERROR", 15));
			return;
		}
		// This runs only on success, so the view reopens the parent folder. On error, pathToOpen
		// keeps its previous value.
		session.setAttribute("pathToOpen", pathAncestor);
	}

}
