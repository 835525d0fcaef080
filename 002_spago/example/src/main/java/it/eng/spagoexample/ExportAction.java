package it.eng.spagoexample;

import it.eng.spago.base.SourceBean;
import it.eng.spago.dispatching.action.AbstractAction;
import it.eng.spago.dispatching.service.util.DelegateIfsService;
import it.eng.spago.dispatching.service.util.DelegateInnerQueryService;

import java.io.File;

/**
 * Action EXPORT_ITEMS: legge le righe e le scrive con DelegateIfsService nel file exportFile della
 * CONFIG, sotto la cartella temporanea (formato e separatore dalla richiesta).
 */
public class ExportAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	public void service(SourceBean request, SourceBean response) throws Exception {
		// exportFile from the CONFIG, placed under java.io.tmpdir; it is stored as nomeFile before
		// the delegates run, because the IFS export writes to that path.
		String fileName = new File(System.getProperty("java.io.tmpdir"), (String) getConfig().getAttribute("exportFile")).getPath();
		request.updAttribute("nomeFile", fileName);
		// The rows must be read before the IFS export runs.
		DelegateInnerQueryService.service(this, request, response);
		DelegateIfsService.service(this, request, response);
		response.setAttribute("EXPORT_FILE", fileName);
	}
}
