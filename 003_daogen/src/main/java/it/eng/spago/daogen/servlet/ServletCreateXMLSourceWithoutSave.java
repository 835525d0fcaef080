package it.eng.spago.daogen.servlet;

import it.eng.spago.publishers.AbstractServletPublisher;

import java.io.IOException;
import java.io.PrintWriter;

import unnamed.HttpServletRequest;
import unnamed.HttpServletResponse;
import unnamed.ServletException;

/**
 * Extends AbstractServletPublisher directly rather than AbstractServletFileCreate, so it does not
 * inherit makeDir, writeFile or the shared saveFile.
 */
public class ServletCreateXMLSourceWithoutSave extends AbstractServletPublisher {

	private static final long serialVersionUID = 1L;

	public ServletCreateXMLSourceWithoutSave() {
		throw new Error("Unresolved compilation problems: \n\tThe import javax.servlet.ServletException cannot be resolved\n\tThe import javax.servlet.http.HttpServletRequest cannot be resolved\n\tThe import javax.servlet.http.HttpServletResponse cannot be resolved\n\tThe hierarchy of the type ServletCreateXMLSourceWithoutSave is inconsistent\n\tHttpServletRequest cannot be resolved to a type\n\tServletException cannot be resolved to a type\n\tHttpServletRequest cannot be resolved to a type\n\tHttpServletResponse cannot be resolved to a type\n\tServletException cannot be resolved to a type\n\tThe method getServletName() is undefined for the type ServletCreateXMLSourceWithoutSave\n\tHttpServletRequest cannot be resolved to a type\n\tHttpServletResponse cannot be resolved to a type\n\tServletException cannot be resolved to a type\n\tHttpServletResponse cannot be resolved to a type\n\tServletException cannot be resolved to a type\n");
	}
	
	protected void init(HttpServletRequest httpRequest) throws ServletException {
		throw new Error("Unresolved compilation problems: \n\tHttpServletRequest cannot be resolved to a type\n\tServletException cannot be resolved to a type\n");
	}
	
	protected void service(HttpServletRequest httpRequest, HttpServletResponse httpResponse) throws ServletException, IOException {
		throw new Error("Unresolved compilation problems: \n\tHttpServletRequest cannot be resolved to a type\n\tHttpServletResponse cannot be resolved to a type\n\tServletException cannot be resolved to a type\n\tThe method getServletName() is undefined for the type ServletCreateXMLSourceWithoutSave\n");
	}

	/**
	 * A private method with its own signature; it does not override the saveFile of
	 * AbstractServletFileCreate, since that class is not in this hierarchy.
	 */
	private void saveFile(HttpServletRequest httpRequest, HttpServletResponse httpResponse, PrintWriter out) throws ServletException, IOException {
		throw new Error("Unresolved compilation problems: \n\tHttpServletRequest cannot be resolved to a type\n\tHttpServletResponse cannot be resolved to a type\n\tServletException cannot be resolved to a type\n");
	}
	
	private void setHeader(HttpServletResponse httpResponse)
	throws ServletException {
		throw new Error("Unresolved compilation problems: \n\tHttpServletResponse cannot be resolved to a type\n\tServletException cannot be resolved to a type\n");
	}
	
}
