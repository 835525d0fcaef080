package it.eng.spago;

import it.eng.spago.base.RequestContainer;
import it.eng.spago.base.ResponseContainer;
import it.eng.spago.base.SessionContainer;
import it.eng.spago.base.SourceBean;
import it.eng.spago.base.SourceBeanException;
import it.eng.spago.configuration.ConfigSingleton;

import org.junit.Before;

/**
 * Configuration from src/test/resources/WEB-INF/conf (reloaded for every test) and fresh containers.
 */
public abstract class SpagoTestBase {

	/**
	 * JUnit makes a new instance for each test, so these containers are never shared between
	 * tests.
	 */
	protected RequestContainer rc = new RequestContainer();
	protected ResponseContainer resp = new ResponseContainer();
	protected SourceBean req;
	protected SourceBean res;

	@Before
	public void setUpContainers() throws Exception {
		ConfigSingleton.setRootPath("src/test/resources");
		// Release comes after setting the root path so the configuration is read again from
		// src/test/resources.
		ConfigSingleton.release();
		req = new SourceBean("SERVICE_REQUEST");
		res = new SourceBean("SERVICE_RESPONSE");
		rc.setServiceRequest(req);
		// Every test starts with an empty session.
		rc.setSessionContainer(new SessionContainer(false));
		resp.setServiceResponse(res);
	}

	protected static SourceBean xml(String text) throws SourceBeanException {
		return SourceBean.fromXMLString(text);
	}
}
