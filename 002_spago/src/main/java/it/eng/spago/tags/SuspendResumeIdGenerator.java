/*
 * Keeps a SUSPEND_RESUME_ID string in the permanent container of the request's session container.
 * Both getters read it from there, and the setter replaces it.
 */
package it.eng.spago.tags;

import it.eng.spago.base.RequestContainer;
import it.eng.spago.base.ResponseContainer;
import it.eng.spago.base.SessionContainer;

import javax.servlet.jsp.JspException;

/**
 * SuspendResumeIdGenerator: legge e memorizza nel contenitore permanente di
 * sessione il parametro SUSPEND_RESUME_ID.
 * 
 */

public class SuspendResumeIdGenerator {

	public static String SUSPEND_RESUME_ID = "SUSPEND_RESUME_ID";

	/**
	 * The response container is ignored; this overload only delegates to the single-argument
	 * getter.
	 */
	public static String getSuspendResumeId(RequestContainer requestContainer, ResponseContainer responseContainer) throws JspException {
		return getSuspendResumeId(requestContainer);
	}

	public static void setSuspendResumeId(RequestContainer requestContainer, String suspendResumeId) {
		SessionContainer aSessionContainer = requestContainer.getSessionContainer();
		SessionContainer permCont = aSessionContainer.getPermanentContainer();
		// The old entry is deleted before the new one is set, so setting the value twice leaves
		// only the latest value readable by getSuspendResumeId.
		permCont.delAttribute(SUSPEND_RESUME_ID);
		permCont.setAttribute(SUSPEND_RESUME_ID, suspendResumeId);
	}

	public static String getSuspendResumeId(RequestContainer requestContainer) {
		SessionContainer aSessionContainer = requestContainer.getSessionContainer();
		SessionContainer permCont = aSessionContainer.getPermanentContainer();
		return (String) permCont.getAttribute(SUSPEND_RESUME_ID);
	}

}
