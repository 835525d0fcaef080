package it.eng.spagocmsexample.modules;

import it.eng.spago.base.RequestContainer;
import it.eng.spago.base.SessionContainer;
import it.eng.spago.base.SourceBean;
import it.eng.spago.cms.CmsManager;
import it.eng.spago.cms.CmsProperty;
import it.eng.spago.cms.operations.SetOperation;
import it.eng.spago.dispatching.module.AbstractHttpModule;
import it.eng.spago.error.EMFErrorHandler;
import it.eng.spago.error.EMFUserError;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Stores an uploaded file as a "content" node under the parent folder, with properties from the
 * request.
 */
public class UploadModule extends AbstractHttpModule {

	public void init(SourceBean config) {

	}

	public void service(SourceBean request, SourceBean response) {
		// Oggetti della richiesta http
		RequestContainer requestContainer = getRequestContainer();
		// Contenitore di sessione
		SessionContainer session = requestContainer.getSessionContainer();
		EMFErrorHandler errorHandler = getErrorHandler();

		// Contenuto del file come InputStream
		byte[] fileContent = (byte[]) request.getAttribute("uploadFile_FILEDATA");
		// The whole file is already in memory as bytes. This stream hands those bytes to the set
		// operation.
		ByteArrayInputStream bais = new ByteArrayInputStream(fileContent);

		// Nome del file
		String fileName = (String) request.getAttribute("uploadFile_FILENAME");

		// Path Padre
		String pathParent = (String) request.getAttribute("pathFather");

		// Collection delle properties del file
		String allPropStr = (String) request.getAttribute("properties");

		// Costruisco il path del file
		String newPath = "";
		// The same join rule applies as for folders: "/" + "a.txt" gives "/a.txt", and "/docs" +
		// "a.txt" gives "/docs/a.txt".
		if (pathParent.equals("/"))
			newPath = pathParent + fileName;
		else
			newPath = pathParent + "/" + fileName;

		try {
			// genera l'operazione da passare al cms
			SetOperation setOp = new SetOperation();

			// setta un flag: false -> non voglio cancellare le properties
			// vecchie;
			// true -> cancello le properties vecchie (il nodo rimane inalterato)
			setOp.setEraseOldProperties(false);

			// setta il path dell'operazione
			setOp.setPath(newPath);

			// setta il tipo dell'operazione
			setOp.setType("content");

			// setta l'inputstream con il contenuto del file
			setOp.setContent(bais);

			// setta la list delle properties CmsProperty
			List properties = new ArrayList();

			// Properties are "name=value" pairs split on ';'. Only the first '=' separates name
			// from value, and tokens without '=' are ignored.
			StringTokenizer stk = new StringTokenizer(allPropStr, ";");
			while (stk.hasMoreTokens()) {
				String token = stk.nextToken();

				int indUg = token.indexOf("=");
				// un token senza '=' non e' una property: lo salto
				if (indUg < 0)
					continue;
				String nameprop = token.substring(0, indUg);
				String valueProp = token.substring(indUg + 1);
				String[] valuePropArr = new String[1];
				valuePropArr[0] = valueProp;
				CmsProperty prop = new CmsProperty(nameprop, valuePropArr);
				properties.add(prop);
			}

			setOp.setProperties(properties);

			// crea il manager del CMS
			CmsManager manager = new CmsManager();

			// esegue l'operazione
			manager.execSetOperation(setOp);
			// Inside the try, so the view moves to the parent folder only when the set succeeds.
			session.setAttribute("pathToOpen", pathParent);

		} catch (Exception e) {
			// Every failure reports the same error, and pathToOpen keeps its previous value.
			EMFUserError error = new EMFUserError("ERROR","14");
			errorHandler.addError(error);
			return;

		} 
	}

}
