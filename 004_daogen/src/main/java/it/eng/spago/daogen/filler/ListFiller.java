/*
 * A filler whose public constructor has the HashMap, RequestContainer, ResponseContainer signature
 * that FillerFactory looks up; service returns a new, empty StringBuffer for any template name and
 * step.
 */
package it.eng.spago.daogen.filler;

import it.eng.spago.base.RequestContainer;
import it.eng.spago.base.ResponseContainer;
import it.eng.spago.base.SourceBean;

import java.io.IOException;
import java.util.HashMap;

import javax.servlet.ServletException;

public class ListFiller extends AbstractFiller {
	private static final long serialVersionUID = -8069935121390284546L;

	public ListFiller(HashMap startMap, RequestContainer requestContainer,
			ResponseContainer responseContainer) {
		super(null,null,null);
	}

	@Override
	public StringBuffer service(String templateName, SourceBean step)
			throws ServletException, IOException {
		return new StringBuffer();
	}
}
