/*
 * Passes every service call unchanged to the default configurable list module, so this package has
 * its own list module type.
 */
package it.eng.spago.daogen.dispatching.module.list.config.impl;

import it.eng.spago.base.SourceBean;
import it.eng.spago.dispatching.module.list.config.impl.DefaultConfigListModule;

public class ConfigListModule extends DefaultConfigListModule {
	
	public void service(SourceBean request,SourceBean response) throws Exception{
		super.service(request, response);
	}

}
