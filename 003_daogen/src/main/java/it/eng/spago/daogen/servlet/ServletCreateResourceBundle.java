package it.eng.spago.daogen.servlet;

import java.io.IOException;

import unnamed.HttpServletRequest;
import unnamed.HttpServletResponse;
import unnamed.ServletException;

/**
 * Produces a resource bundle from a template, keeping the template text in _templateFile.
 */
public class ServletCreateResourceBundle extends AbstractServletFileCreate {

    
    /**
     * This buffer belongs to the instance, not to one request, so the text of one request is
     * visible to the next.
     */
    private StringBuffer _templateFile;

    public ServletCreateResourceBundle() {
        throw new Error("Unresolved compilation problems: \n\tThe import javax.servlet.ServletException cannot be resolved\n\tThe import javax.servlet.http.HttpServletRequest cannot be resolved\n\tThe import javax.servlet.http.HttpServletResponse cannot be resolved\n\tThe hierarchy of the type ServletCreateResourceBundle is inconsistent\n\tHttpServletRequest cannot be resolved to a type\n\tHttpServletResponse cannot be resolved to a type\n\tServletException cannot be resolved to a type\n\tThe method getServletName() is undefined for the type ServletCreateResourceBundle\n\tHttpServletResponse cannot be resolved to a type\n\tServletException cannot be resolved to a type\n");
    }
    
    protected void service(HttpServletRequest httpRequest, HttpServletResponse httpResponse)
    throws ServletException, IOException
    {
        throw new Error("Unresolved compilation problems: \n\tHttpServletRequest cannot be resolved to a type\n\tHttpServletResponse cannot be resolved to a type\n\tServletException cannot be resolved to a type\n\tThe method getServletName() is undefined for the type ServletCreateResourceBundle\n");
    }
    
	private void setHeader(HttpServletResponse httpResponse)
	throws ServletException
	{
		throw new Error("Unresolved compilation problems: \n\tHttpServletResponse cannot be resolved to a type\n\tServletException cannot be resolved to a type\n");
	}
	
}
