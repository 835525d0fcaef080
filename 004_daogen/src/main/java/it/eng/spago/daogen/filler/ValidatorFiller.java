/*
 * A validator filler carrying the three-argument public constructor that FillerFactory looks up;
 * AbstractFiller is constructed with nulls, and service returns null whatever template name and
 * step are supplied.
 */
package it.eng.spago.daogen.filler;

import it.eng.spago.base.RequestContainer;
import it.eng.spago.base.ResponseContainer;
import it.eng.spago.base.SourceBean;

import java.io.IOException;
import java.util.HashMap;

import javax.servlet.ServletException;

public class ValidatorFiller extends AbstractFiller {
	private static final long serialVersionUID = 5749742710331013988L;

	public ValidatorFiller(HashMap startMap, RequestContainer requestContainer,
			ResponseContainer responseContainer) {
		super(null,null,null);
	}

	@Override
	public StringBuffer service(String templateName, SourceBean step)
			throws ServletException, IOException {
		return null;
	}
}
