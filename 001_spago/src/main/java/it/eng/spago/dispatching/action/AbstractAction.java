package it.eng.spago.dispatching.action;

import it.eng.spago.base.SourceBean;
import it.eng.spago.dispatching.service.DefaultRequestContext;
import it.eng.spago.init.InitializerIFace;

/**
 * Base delle action: la CONFIG ricevuta in init e i contenitori della richiesta.
 */
public abstract class AbstractAction extends DefaultRequestContext implements ActionIFace, InitializerIFace {

	private static final long serialVersionUID = 1L;

	private SourceBean _config;

	/**
	 * ActionFactory calls this with the action's CONFIG bean right after construction. The request
	 * context is set later, by ServiceDispatcher.
	 */
	public void init(SourceBean config) {
		_config = config;
	}

	public SourceBean getConfig() {
		return _config;
	}
}
