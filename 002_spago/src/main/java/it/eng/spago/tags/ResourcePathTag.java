/*
 * Writes the rootPath value of the request container's RESOURCES bean into the page, or writes
 * nothing when RESOURCES is absent.
 */
package it.eng.spago.tags;

import it.eng.spago.base.SourceBean;

public class ResourcePathTag extends AbstractStandardTag {

	private static final long serialVersionUID = -6311217120561657698L;

	@Override
	protected StringBuffer getHtmlStream() throws Exception {
		StringBuffer sbuff = new StringBuffer();
		SourceBean resources = (SourceBean) _requestContainer.getAttribute("RESOURCES");
		if (resources != null) {
			String rootPath = (String) resources.getAttribute("rootPath");
			sbuff.append(rootPath);
		}
		return sbuff;
	}
}
