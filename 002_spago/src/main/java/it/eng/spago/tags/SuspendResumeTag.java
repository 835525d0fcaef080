/*
 * Saves and restores a page's service request and response under the tag's id, kept in the
 * session's permanent container. On a render where nothing is stored under the id yet, the current
 * request and response beans are wrapped in a CONTAINERS bean and stored there. On a later render,
 * their attributes are copied back into the current request and response. Reserved keys are
 * skipped during that copy, and so is any key the current beans already hold. The tag body is
 * never evaluated.
 */
package it.eng.spago.tags;

import it.eng.spago.base.RequestContainer;
import it.eng.spago.base.RequestContainerAccess;
import it.eng.spago.base.ResponseContainer;
import it.eng.spago.base.ResponseContainerAccess;
import it.eng.spago.base.SessionContainer;
import it.eng.spago.base.SourceBean;
import it.eng.spago.base.SourceBeanAttribute;
import it.eng.spago.base.SourceBeanException;
import it.eng.spago.tracing.TracerSingleton;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class SuspendResumeTag extends TagSupport {
	
	private static final long serialVersionUID = 1L;
	/**
	 * Parsed by isReservedKey on every call. Attributes whose keys match an entry are never copied
	 * back during resume, so the navigation values of the current request stay as they are.
	 */
	private static final String _reservedKey = "NAVIGATOR_,PAGE,MODULE,ACTION_NAME";
	
	/**
	 * Key into the permanent container. Two tags given the same id read and write the same saved
	 * state.
	 */
	private String id = null;
	
	public int doStartTag() throws JspException {
		TracerSingleton.log("Spago", 5, "SuspendResumeTag::doStartTag: BEGIN");
		
    	HttpServletRequest httpRequest = (HttpServletRequest) pageContext.getRequest();
    	RequestContainer requestContainer = RequestContainerAccess.getRequestContainer(httpRequest);
    	ResponseContainer responseContainer = ResponseContainerAccess.getResponseContainer(httpRequest);
    	SessionContainer sessionContainer = requestContainer.getSessionContainer();
    	SessionContainer permanentContainer = sessionContainer.getPermanentContainer();
    	TracerSingleton.log("Spago", 5, "SuspendResumeTag::doStartTag: Container Retrieved");
    	// Whether anything is stored under id decides the branch: a non-null bean resumes, null
    	// suspends.
    	SourceBean suspendResume = (SourceBean)permanentContainer.getAttribute(id);
    	SourceBean currentServiceRequest = requestContainer.getServiceRequest();
    	SourceBean currentServiceResponse = responseContainer.getServiceResponse();
    	try {
    		if (suspendResume != null){
	    		TracerSingleton.log("Spago", 5, "SuspendResumeTag::doStartTag: SUSPEND-RESUME WITH [" + id + "]  FOUND ");
	    		TracerSingleton.log("Spago", 5, "SuspendResumeTag::doStartTag: ******** START RESUME PROCESS ********* ");
	    		// If the saved bean has no SERVICE_REQUEST or SERVICE_RESPONSE entry, the matching
	    		// copy loop below is skipped.
	    		SourceBean resumedServiceRequest = (SourceBean)suspendResume.getAttribute("SERVICE_REQUEST");
	    		TracerSingleton.log("Spago", 5, "SuspendResumeTag::doStartTag: Resumed Service Request is", resumedServiceRequest);
	    		SourceBean resumedServiceResponse = (SourceBean)suspendResume.getAttribute("SERVICE_RESPONSE");
	    		TracerSingleton.log("Spago", 5, "SuspendResumeTag::doStartTag: Resumed Service Response is", resumedServiceResponse);
	
	    		List listAttributes = null;
	    		SourceBeanAttribute sba = null;
	    		String key = null;
	    		if (resumedServiceResponse != null){
	    			listAttributes = resumedServiceResponse.getContainedAttributes();
	    			// Current values always win over saved ones. For example, a saved response
	    			// holding PAGE and LIST is handled like this: PAGE is reserved and skipped,
	    			// and LIST is copied only when the current response has no LIST.
	    			for (int i = 0; i < listAttributes.size(); i++){
	    				sba = (SourceBeanAttribute)listAttributes.get(i);
	    				key = sba.getKey();
	    				//skip reserved keys not to override currents
	    				if (!isReservedKey(key)){
		    				//resume only if current service response hasn't this key (to let current process not to be override)
		    				if (currentServiceResponse.getAttribute(key) == null){
		    					TracerSingleton.log("Spago", 5, "SuspendResumeTag::doStartTag: Resuming Attribute [" + key + "] from Resumed Service Response to current service response");
		    					currentServiceResponse.setAttribute(key, sba.getValue());
		    				}else
		    					TracerSingleton.log("Spago", 5, "SuspendResumeTag::doStartTag: !! CANNOT RESUME Attribute [" + key + "]  this attribute is already contained in Current Service Response");
	    				}
	    			}
	    		}
	    		if (resumedServiceRequest != null){
	    			listAttributes = resumedServiceRequest.getContainedAttributes();
	    			// Same rule as the response loop, applied to the request: the key must not be
	    			// reserved and must be absent from the current request.
	    			for (int i = 0; i < listAttributes.size(); i++){
	    				sba = (SourceBeanAttribute)listAttributes.get(i);
	    				key = sba.getKey();
	    				//skip reserved keys not to override currents
	    				if (!isReservedKey(key)){
		    				//for each resume service request attribute, check if exists similar one in current service request 
		    				if (currentServiceRequest.getAttribute(key) == null){
		    					TracerSingleton.log("Spago", 5, "SuspendResumeTag::doStartTag: Resuming Attribute [" + key + "]  from Suspended Service Request to current service request");
		    					currentServiceRequest.setAttribute(key, sba.getValue());
		    				}
		    				else
		    					TracerSingleton.log("Spago", 5, "SuspendResumeTag::doStartTag: !! CANNOT RESUME Attribute [" + key + "]  this attribute is already contained in Current Service Request");
	    				}
	    			}
	    		}	    		
    		}else{
	    		TracerSingleton.log("Spago", 5, "SuspendResumeTag::doStartTag: ******** START SUSPEND PROCESS ********* ");
	    		// First pass for this id: both current beans are wrapped together and nothing is
	    		// restored.
	    		SourceBean suspendedResumeContainers = new SourceBean("CONTAINERS");
	    		suspendedResumeContainers.setAttribute(currentServiceRequest);
	    		suspendedResumeContainers.setAttribute(currentServiceResponse);
	    		// This tag never removes the entry, so every later render with the same id takes
	    		// the resume branch.
	    		permanentContainer.setAttribute(id, suspendedResumeContainers);    			
    		}
    	} catch (SourceBeanException sbe) {
    		// Logged at level 4, then rethrown as a JspException so the page sees the failure.
    		TracerSingleton.log("Spago", 4, "SuspendResumeTag::doStartTag: ", sbe);
    		throw new JspException(sbe);
    	}
    	return SKIP_BODY;
    }

	// a reserved entry ending in "_" is a prefix (NAVIGATOR_...), the others are whole keys
	private static boolean isReservedKey(String key) {
		// Example: "navigator_disabled" upper-cases to NAVIGATOR_DISABLED, which starts with the
		// prefix entry NAVIGATOR_, so it is reserved. "Page" equals PAGE ignoring case, so it is
		// reserved. "PAGE_SIZE" equals no whole entry and has no prefix entry matching it, so it
		// is not reserved.
		for (String reserved : _reservedKey.split(","))
			if (reserved.endsWith("_") ? key.toUpperCase().startsWith(reserved) : key.equalsIgnoreCase(reserved))
				return true;
		return false;
	}

	public String getId() {
		return id;
	}

	/**
	 * Set from the tag's id attribute before doStartTag runs. It must be set then, because
	 * doStartTag uses it as the container key.
	 */
	public void setId(String id) {
		this.id = id;
	}


}
