/*
 * Writes source text posted in a request to a file on disk, but only when the requested path
 * resolves inside the folder set for output in configuration. saveFile reads the content and name
 * parameters and checks the path with isInsideOutputFolder. It then creates missing parent folders
 * with makeDir and writes with writeFile, and finally prints a small HTML page that says whether
 * the file was written. Subclasses may override getOutputFolder to read a different configuration
 * attribute.
 */
package it.eng.spago.daogen.servlet;

import it.eng.spago.configuration.ConfigSingleton;
import it.eng.spago.publishers.AbstractServletPublisher;
import it.eng.spago.tracing.TracerSingleton;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.ServletException;

public abstract class AbstractServletFileCreate extends AbstractServletPublisher {

	public AbstractServletFileCreate() {
		super();
	}
	
	protected void saveFile(HttpServletRequest httpRequest, PrintWriter out, String sourceParName, String filenameParName) throws ServletException {
		// Concatenating with an empty string turns a missing parameter into the text "null" rather
		// than a null reference, so later steps never receive null.
		String source = "" + httpRequest.getParameter(sourceParName);
		String fileName = "" + httpRequest.getParameter(filenameParName);
		String esito = "non scritto";
		try {
			if (isInsideOutputFolder(fileName)) {
				makeDir(fileName);
				writeFile(fileName, source);
				esito = "scritto con successo";
			}
		} catch (IOException e) {
			TracerSingleton.log("Spago", 4, "AbstractServletFileCreate::saveFile::Error", e);
		}
		out.println("<html><body><h1>File " + ServletCreateStatements.escapeHtml(fileName) + " " + esito + "</h1></body></html>");
	}
	
	/** The DAOGEN attribute that names the folder the WRITE of this generator saves into. */
	protected String getOutputFolder() {
		return "DAOGEN.pathXMLFile";
	}

	private boolean isInsideOutputFolder(String fileName) throws IOException {
		Object baseDir = ConfigSingleton.getInstance().getAttribute(getOutputFolder());
		// Canonical paths resolve ".." segments and symbolic links before the comparison. If the
		// attribute is missing, the base becomes the canonical form of the empty path, which is
		// the current working folder.
		File base = new File(baseDir == null ? "" : baseDir.toString()).getCanonicalFile();
		File target = new File(fileName).getCanonicalFile();
		// Path.startsWith compares whole name elements: with base /out, /out/a/B.java passes but
		// /outside/B.java does not.
		return target.toPath().startsWith(base.toPath());
	}

	protected void makeDir(String fileName) throws IOException{
		File folder = new File(fileName).getAbsoluteFile().getParentFile();
		folder.mkdirs();
	}
	
	protected void writeFile(String fileName, String source) throws IOException {	
		BufferedWriter outFile = new BufferedWriter(new FileWriter(fileName));
		try {
			outFile.write(source);
		} finally {
			outFile.close();
		}
	}

}
