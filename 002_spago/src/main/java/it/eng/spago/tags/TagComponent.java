/*
 * Abstract base for tags set up from a SourceBean through initFromConfig. Such a tag is enabled
 * only when the ENG_USER_PROFILE in the permanent container reports a super role for _pageName,
 * and isVisible always returns true.
 */
package it.eng.spago.tags;

import it.eng.spago.base.SessionContainer;
import it.eng.spago.base.SourceBean;
import it.eng.spago.security.IEngUserProfile;

import javax.servlet.jsp.JspException;

public abstract class TagComponent extends AbstractStandardTag implements IConditionalTag {
	protected SourceBean _config = null;
	public abstract void initFromConfig(SourceBean config) throws JspException;	
	public boolean isEnabled() {
		SessionContainer permanentContainer = _requestContainer.getSessionContainer().getPermanentContainer();
		IEngUserProfile profile = (IEngUserProfile) permanentContainer.getAttribute("ENG_USER_PROFILE");
		return profile.isSuperRole(_pageName);
	}
	
	public boolean isVisible() {
		return true;
	}

}
