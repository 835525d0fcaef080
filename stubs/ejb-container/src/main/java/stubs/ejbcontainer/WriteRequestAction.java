package stubs.ejbcontainer;

import it.eng.spago.base.SourceBean;
import it.eng.spago.dispatching.action.AbstractAction;
import it.eng.spago.dispatching.service.util.DelegateIfsService;

/**
 * Stand-in for an application's action run through the JMS channel: it writes the request's data
 * with DelegateIfsService, as its CONFIG WRITE_TO says (jmschannel.xml). A request whose file cannot
 * be written fails; one without data only gets a warning.
 */
public class WriteRequestAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	public void service(SourceBean request, SourceBean response) throws Exception {
		DelegateIfsService.service(this, request, response);
	}
}
