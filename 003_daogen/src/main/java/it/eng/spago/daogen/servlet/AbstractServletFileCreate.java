package it.eng.spago.daogen.servlet;

import it.eng.spago.publishers.AbstractServletPublisher;

import java.io.IOException;
import java.io.PrintWriter;

import unnamed.HttpServletRequest;
import unnamed.ServletException;

/**
 * Base for the daogen servlets that write generated sources to disk; the subclasses below, except
 * ServletCreateXMLSourceWithoutSave, get saveFile, makeDir and writeFile from here.
 */
public abstract class AbstractServletFileCreate extends AbstractServletPublisher {

	public AbstractServletFileCreate() {
		throw new Error("Unresolved compilation problems: \n\tThe import javax.servlet.ServletException cannot be resolved\n\tThe import javax.servlet.http.HttpServletRequest cannot be resolved\n\tThe hierarchy of the type AbstractServletFileCreate is inconsistent\n\tHttpServletRequest cannot be resolved to a type\n\tServletException cannot be resolved to a type\n");
	}
	
	/**
	 * The request parameter names are passed in, so each subclass can choose which parameter holds
	 * the text and which holds the target file name.
	 */
	protected void saveFile(HttpServletRequest httpRequest, PrintWriter out, String sourceParName, String filenameParName) throws ServletException {
		throw new Error("Unresolved compilation problems: \n\tHttpServletRequest cannot be resolved to a type\n\tServletException cannot be resolved to a type\n");
	}
	
	protected void makeDir(String fileName) throws IOException{
		throw new Error("Unresolved compilation problem: \n");
	}
	
	protected void writeFile(String fileName, String source) throws IOException {	
		throw new Error("Unresolved compilation problem: \n");
	}
	
}
