/*
 * Builds an XML lookup definition for a page and module and shows it in an HTML form whose WRITE
 * button posts it back to be saved. The main template gets the page, module and lookup name. A
 * field template is then expanded once per column, and the joined results replace
 * <?LookupFieldElements?>. Columns come from the module's CONFIG.COLUMNS.COLUMN list, or, when the
 * module names a REFERENCEDFILE, from the FIELDS_QUERY of the ActCreazioneLookup action. The
 * finished text is parsed and written out again as XML.
 */
package it.eng.spago.daogen.servlet;

import it.eng.spago.base.RequestContainer;
import it.eng.spago.base.RequestContainerAccess;
import it.eng.spago.base.ResponseContainer;
import it.eng.spago.base.ResponseContainerAccess;
import it.eng.spago.base.SourceBean;
import it.eng.spago.base.SourceBeanException;
import it.eng.spago.configuration.ConfigSingleton;
import it.eng.spago.tracing.TracerSingleton;
import it.eng.spago.util.QueryExecutor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ServletCreateLookup extends AbstractServletFileCreate {


	private static final String TPL_NAME = "<?Name?>";

	private static final String TPL_PAGE = "<?Page?>";

	private static final String TPL_MODULE = "<?Module?>";

	private static final String TPL_SOURCEID = "<?SID?>";

	private static final String TPL_DESTID = "<?DID?>";

	private static final String TPL_SHOWLENS = "<?SL?>";
	
	private static final String TPL_FIELDS = "<?LookupFieldElements?>";

	protected synchronized void service(HttpServletRequest httpRequest, HttpServletResponse httpResponse) throws ServletException, IOException {
		PrintWriter out = httpResponse.getWriter();  
		setHeader(httpResponse);

		// A post from the form below only saves the edited source under the edited file name and
		// skips generation.
		if (httpRequest.getParameter("WRITE") != null) {
			saveFile(httpRequest, out, "source", "filename");
			out.flush();
			return;
		}

		init(httpRequest);

		// Row set 0 names the main template and row set 1 the per-field template.
		String nomeTemplate = (String)getRowsAtIndex(0).getAttribute("ROW.REFTEMPLATE");
		String nomeFieldTemplate = (String)getRowsAtIndex(1).getAttribute("ROW.REFTEMPLATE");
		// prendo il nome della pagina e il nome del modulo
		String page = httpRequest.getParameter("PAGE_NAME");
		String module = httpRequest.getParameter("MODULENAME");
		//genero il nome della lookup utilizzando il nome della pagina
		String name = getLookupName(page);
		// Preparo i container per la elaborazione
		RequestContainer requestContainer = RequestContainerAccess.getRequestContainer(httpRequest);
		ResponseContainer responseContainer = ResponseContainerAccess.getResponseContainer(httpRequest);
		// elaboro i dati per generare il template
		StringBuffer templateFile = createLookup(requestContainer,responseContainer,name,nomeTemplate,nomeFieldTemplate,page,module);
		// produco il nome del file
		String fileName = ConfigSingleton.getInstance().getAttribute("DAOGEN.pathXMLFile")+ "/" + getLookupName(page) + ".xml";

		// Absolute URL back to this servlet, so the WRITE post reaches the save branch.
		String action = "http://" + httpRequest.getServerName() + ":" + httpRequest.getServerPort() +
		httpRequest.getContextPath() + "/servlet/"+this.getServletName();

		out.println("<html>" + 
				"<body>" + 
				"<form name=\"f1\" method=\"post\" action=\"" +
				action + "\">");
		out.println("<input type=\"submit\" name=\"WRITE\" value=\"WRITE\">");
		out.println("<input type=\"text\" name=\"filename\" size=\"105\" value=\"" + escapeHtml(fileName) + "\"><br>");
		out.println("<textarea name=\"source\" cols=92 rows=30>");

		out.println(escapeHtml(templateFile.toString()));
		out.println("</textarea>");
		out.println("</form>" + "</body>" + "</html>");
		out.flush();
		out.flush();
	}

	/**
	 * replaceFirst removes the first "pag" anywhere in the name and Lookup is appended, e.g.
	 * pagClienti gives ClientiLookup; a null page name throws.
	 */
	public String getLookupName(String pageName){
		String name = new String(pageName);
		name = name.replaceFirst("pag", "");
		name = name + "Lookup";
		return name;
	}

	/**
	 * Template read errors propagate as IOException, while a SourceBeanException during field
	 * lookup or formatting is only logged.
	 */
	public static StringBuffer createLookup(RequestContainer requestContainer, ResponseContainer responseContainer,String name, String templateName,String templateFieldName , String pageName, String moduleName)	throws IOException {
		String templatePath = (String) ConfigSingleton.getInstance().getAttribute("DAOGEN.pathTemplate");
		StringBuffer templateFile = readTemplateFile(templatePath, templateName);
		replaceToken(templateFile, TPL_PAGE, pageName);
		replaceToken(templateFile, TPL_MODULE, moduleName);
		replaceToken(templateFile, TPL_NAME, name);
		// genero le parti iterative
		StringBuffer campi = new StringBuffer(); 
		int counter = 0 ;
		boolean usedLens = false; 

		String referencedFile = (String)((SourceBean)ConfigSingleton.getInstance().getFilteredSourceBeanAttribute("MODULES.MODULE","NAME", moduleName)).getAttribute("REFERENCEDFILE");
		// Modules without a REFERENCEDFILE take their columns from their own configuration.
		if(referencedFile == null || referencedFile.length() == 0){
			List<SourceBean> fieldsBean = ((SourceBean)ConfigSingleton.getInstance().getFilteredSourceBeanAttribute("MODULES.MODULE","NAME", moduleName)).getAttributeAsList("CONFIG.COLUMNS.COLUMN");
			for (SourceBean field : fieldsBean) {

				counter += 1 ; 
				String showLens;//primo campo
				// The field template is reread from disk for each column because replaceToken
				// changes the buffer in place.
				StringBuffer templateField = readTemplateFile(templatePath, templateFieldName);
				String columnName = (String)field.getAttribute("NAME");
				// Here only the first column gets the lens, so three columns give SID 1, 2, 3 and
				// SL TRUE, FALSE, FALSE.
				showLens= (counter == 1 )? "TRUE" : "FALSE" ;

				replaceToken(templateField, TPL_SOURCEID, counter + "");
				replaceToken(templateField, TPL_DESTID, columnName);
				replaceToken(templateField, TPL_SHOWLENS,showLens );
				campi.append(templateField);
			}
		}
		else{
			// uso il nome del file per recuperare i campi
			SourceBean serviceRequest = null;
			if (requestContainer!= null)
				serviceRequest= requestContainer.getServiceRequest(); 
			try {
				// The referenced file name is stored as FILEFISICO in the service request before
				// the configured query runs.
				serviceRequest.setAttribute("FILEFISICO",referencedFile);
				SourceBean fieldsQuery= null;
				SourceBean action=(SourceBean)ConfigSingleton.getInstance().getFilteredSourceBeanAttribute("ACTIONS.ACTION","NAME","ActCreazioneLookup" );
				String pool = (String)action.getAttribute("CONFIG.POOL");
				// eseguo la ricerca dei nomi dei campi
				fieldsQuery =(SourceBean)action.getAttribute("CONFIG.QUERIES.FIELDS_QUERY");
				SourceBean selectedFieldsBean = (SourceBean)QueryExecutor.executeQuery(requestContainer, responseContainer, pool, fieldsQuery, "SELECT");
				// genero le parti iterative
				List<SourceBean> fieldsBean = selectedFieldsBean.getAttributeAsList("ROW");
				for (SourceBean field : fieldsBean) {

					counter += 1 ; 
					String showLens;
					StringBuffer templateField = readTemplateFile(templatePath, templateFieldName);
					String columnName = (String)field.getAttribute("campoWeb");
					String fieldVisible = (String) field.getAttribute("fieldVisible");
					// primo campo visibile
					showLens = "FALSE";
					// The lens goes on the first column whose fieldVisible is null or Y; e.g. N,
					// Y, Y gives FALSE, TRUE, FALSE, and with no visible column none gets it,
					// while SID still counts every column.
					if (!usedLens && (fieldVisible == null || fieldVisible.equalsIgnoreCase("Y"))){
						showLens = "TRUE";
						usedLens = true;
					} 
					replaceToken(templateField, TPL_SOURCEID, counter + "");
					replaceToken(templateField, TPL_DESTID, columnName);
					replaceToken(templateField, TPL_SHOWLENS,showLens );
					campi.append(templateField);
				}				
			}catch (SourceBeanException e) {
				TracerSingleton.log("Spago", 4,
						"ServletCreateLookup::createLookup::Error", e);
			}
		}
		// Fields built before a SourceBeanException are still inserted.
		replaceToken(templateFile, TPL_FIELDS, campi.toString());

		try {
			// The round trip through SourceBean reformats the XML; if parsing fails, the
			// unformatted text is returned.
			SourceBean xmlFmt = SourceBean.fromXMLString(templateFile.toString());
			templateFile = new StringBuffer(xmlFmt.toXML());
		} catch (SourceBeanException e) {
			TracerSingleton.log("Spago", 4,
					"ServletCreateLookup::createLookup::Error", e);
		}
		return templateFile;
	}

	
	protected SourceBean getRowsAtIndex(int index) {
		return _content.getAttributeAsList("ROWS").get(index);
	}

	/**
	 * Static so createLookup can call it; the search resumes after each inserted text, so a
	 * replacement containing the key is not rescanned, and newString must be non-null.
	 */
	protected static int replaceToken(StringBuffer templateFile, String tplkey, String newString) throws IOException {
		int countReplace = 0;
		int index=0;
		int tplKeySize = tplkey.length();
		while ((index = templateFile.indexOf(tplkey, index)) != -1) {
			countReplace++;
			templateFile.replace(index, index+tplKeySize , newString);
			index += newString.length();
		}
		return countReplace;
	}

	/**
	 * Lines are rejoined with "\n"; errors are logged at level 4 and rethrown, and the reader is
	 * closed in finally.
	 */
	private static StringBuffer readTemplateFile(String templatePath, String templateName) throws IOException{
		StringBuffer fileContent = new StringBuffer();
		templateName = templateName.trim();
		File file = new File(ConfigSingleton.getRootPath() + templatePath, templateName);

		FileReader fr = null;
		try{
			fr = new FileReader(file);
			BufferedReader br = new BufferedReader(fr);
			String riga;
			while((riga = br.readLine())!= null){
				fileContent.append(riga + "\n");
			}
			br.close();
			return fileContent;
		}catch (FileNotFoundException e) {
			TracerSingleton.log("Spago", 4,
					"ServletCreateLookup::readTemplateFile::Error", e);
			throw e;
		}catch (IOException e) {
			TracerSingleton.log("Spago", 4,
					"ServletCreateLookup::readTemplateFile::Error", e);
			throw e;
		}finally{
			if (fr != null)
				fr.close();
		}
	}

	private void setHeader(HttpServletResponse httpResponse) throws ServletException {
		httpResponse.setHeader("Expires","0");
		httpResponse.setHeader("Cache-Control", "must-revalidate, post-check=0, pre-check=0");
		httpResponse.setHeader("Pragma", "public"); 
		httpResponse.setContentType("text/html");
	}

	// escapes text written into the HTML form so it is shown and submitted unchanged
	private static String escapeHtml(String text) {
		if (text == null)
			return null;
		// "&" goes first so entities added by the later replacements are not escaped twice.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

}
