package it.eng.spago.daogen.servlet;

import java.io.IOException;

import unnamed.HttpServletRequest;
import unnamed.HttpServletResponse;
import unnamed.ServletException;

/**
 * Generates an XML source and inherits the file saving from AbstractServletFileCreate.
 */
public class ServletCreateXMLSource extends AbstractServletFileCreate {

	private static final long serialVersionUID = 1L;

	public ServletCreateXMLSource() {
		throw new Error("Unresolved compilation problems: \n\tThe import javax.servlet.ServletException cannot be resolved\n\tThe import javax.servlet.http.HttpServletRequest cannot be resolved\n\tThe import javax.servlet.http.HttpServletResponse cannot be resolved\n\tThe hierarchy of the type ServletCreateXMLSource is inconsistent\n\tHttpServletRequest cannot be resolved to a type\n\tServletException cannot be resolved to a type\n\tHttpServletRequest cannot be resolved to a type\n\tHttpServletResponse cannot be resolved to a type\n\tServletException cannot be resolved to a type\n\tThe method getServletName() is undefined for the type ServletCreateXMLSource\n\tHttpServletResponse cannot be resolved to a type\n\tServletException cannot be resolved to a type\n");
	}
	
	/**
	 * Receives the same request that service handles.
	 */
	protected void init(HttpServletRequest httpRequest) throws ServletException {
		throw new Error("Unresolved compilation problems: \n\tHttpServletRequest cannot be resolved to a type\n\tServletException cannot be resolved to a type\n");
	}
	
	protected void service(HttpServletRequest httpRequest, HttpServletResponse httpResponse) throws ServletException, IOException {
		throw new Error("Unresolved compilation problems: \n\tHttpServletRequest cannot be resolved to a type\n\tHttpServletResponse cannot be resolved to a type\n\tServletException cannot be resolved to a type\n\tThe method getServletName() is undefined for the type ServletCreateXMLSource\n");
	}

	private void setHeader(HttpServletResponse httpResponse)
	throws ServletException {
		throw new Error("Unresolved compilation problems: \n\tHttpServletResponse cannot be resolved to a type\n\tServletException cannot be resolved to a type\n");
	}
	
}
