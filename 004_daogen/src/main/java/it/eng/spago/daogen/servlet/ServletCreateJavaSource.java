/*
 * Generates a Java DAO source from a text template and shows it in an HTML form whose WRITE button
 * posts it back to be saved. On a normal request, init reads the request attributes and the row
 * sets. It takes the template name and either the audit log fields (java_type Ambiente) or the
 * table columns (java_type File, the default). The template is then read, its <?...?> keys are
 * replaced and the result is printed. init fills instance fields that readTemplateFile and the
 * replace methods read, so it must run first, and service is synchronized so concurrent requests
 * do not overwrite each other's fields.
 */
package it.eng.spago.daogen.servlet;

import it.eng.spago.base.SourceBean;
import it.eng.spago.configuration.ConfigSingleton;
import it.eng.spago.tracing.TracerSingleton;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ServletCreateJavaSource extends AbstractServletFileCreate {

	private static final long serialVersionUID = 1L;

	public static final String JAVA_TYPE_FILE = "File";
	public static final String JAVA_TYPE_AMBIENTE = "Ambiente";
	
	public static final String TPLKEY_PACKAGE = "<?Package?>";
	public static final String TPLKEY_PACKAGE_ENV = "<?PackageAmbiente?>";
	public static final String TPLKEY_FILENAME = "<?NomeFile?>";
	public static final String TPLKEY_NOME_AMBIENTE = "<?NomeAmbiente?>";
	public static final String TPLKEY_AUDIT_INSERT_PARAMETER = "<?AuditInsertParameter?>";
	public static final String TPLKEY_AUDIT_UPDATE_PARAMETER = "<?AuditUpdateParameter?>";
	public static final String TPLKEY_AUDIT_DELETE_PARAMETER = "<?AuditDeleteParameter?>";
	public static final String TPLKEY_INSERT_PARAMETERS = "<?ParametriInsert?>";
	public static final String TPLKEY_UPDATE_PARAMETERS = "<?ParametriUpdate?>";
	public static final String TPLKEY_DELETE_PARAMETERS = "<?ParametriDelete?>";
	public static final String TPLKEY_DETAIL_PARAMETERS = "<?ParametriDetail?>";
	public static final String TPLKEY_CANCELLED_PARAMETERS = "<?ParametriCancelled?>";


	
	/**
	 * Filled by init on each request and null until then.
	 */
	private String _nomeAmbiente = null;
	private String _packageAmbiente = null;
	private String _packageAmbienteSuFile = null;
	private String _nomeTemplate = null;
	private String _nomeFile = null;
	private String _prefissoCampi = null;
	/**
	 * Template folder, relative to the root path, read once when the servlet is created.
	 */
	private String _templatePath = (String) ConfigSingleton.getInstance().getAttribute("DAOGEN.pathTemplate");
	private List<SourceBean> _campiTabella = null;
	private List<SourceBean> _campiLog = null;

	public ServletCreateJavaSource() {
		super();	
	}

	@Override
	protected String getOutputFolder() {
		// Returns the configuration key of the output folder, not the folder path itself.
		return "DAOGEN.pathJavaSrc";
	}

	protected void init(HttpServletRequest httpRequest) throws ServletException{
		super.init(httpRequest);
		_nomeAmbiente = (String)getServiceRequest(httpRequest).getAttribute("NOME");
		_packageAmbiente = (String)getServiceRequest(httpRequest).getAttribute("PCKG");
		_packageAmbienteSuFile = (String)getServiceRequest(httpRequest).getAttribute("PKGA");
		_nomeFile = (String)getServiceRequest(httpRequest).getAttribute("FILE");
		_prefissoCampi = (String)getServiceRequest(httpRequest).getAttribute("PFLD");
		// A non-blank prefix is trimmed and gets an underscore, e.g. " CLI " becomes "CLI_"; null
		// or blank gives "", so field names are later used as they are.
		if (_prefissoCampi != null && _prefissoCampi.trim().length() > 0 ){
			_prefissoCampi = _prefissoCampi.trim() + "_";
		} else {
			_prefissoCampi = "";
		}
		// Defaults to File; any other value sets neither the template name nor the field lists.
		String sourceType = (String) _config.getAttribute("java_type", JAVA_TYPE_FILE);
		if( sourceType.equalsIgnoreCase(JAVA_TYPE_AMBIENTE) ){
			// Row set 0 holds the template name in both modes; row set 1 holds the audit log
			// fields here and the table columns below.
			_nomeTemplate = (String)getRowsAtIndex(0).getAttribute("ROW.REFTEMPLATE");
			_campiLog = getRowsAtIndex(1).getAttributeAsList("ROW");
		} else if (sourceType.equalsIgnoreCase(JAVA_TYPE_FILE) ) {
			_nomeTemplate = (String)getRowsAtIndex(0).getAttribute("ROW.REFTEMPLATE");
			_campiTabella = getRowsAtIndex(1).getAttributeAsList("ROW");
		}
	}

	protected SourceBean getRowsAtIndex(int index) {
		// Index n selects the n-th ROWS entry of the content; an index past the end makes the list
		// throw IndexOutOfBoundsException.
		return _content.getAttributeAsList("ROWS").get(index);
	}

	protected synchronized void service(HttpServletRequest httpRequest, HttpServletResponse httpResponse) throws ServletException, IOException {
		PrintWriter out = httpResponse.getWriter();  
		setHeader(httpResponse);
		// The form below posts back with WRITE set, so that submission only saves the edited
		// source under the edited file name and skips generation.
		if (httpRequest.getParameter("WRITE") != null) {
			saveFile(httpRequest, out, "source", "filename");
			out.flush();
			return;
		}

		init(httpRequest);
		StringBuffer templateFile = readTemplateFile();
		String sourceType = (String) _config.getAttribute("java_type", JAVA_TYPE_FILE);

		String fileName = "";
		// The path is output folder + package with dots turned into separators + name +
		// "DAO.java", e.g. package it.eng.x and file Clienti give
		// <pathJavaSrc>/it/eng/x/ClientiDAO.java; both modes take the package from PCKG.
		if( sourceType.equalsIgnoreCase(JAVA_TYPE_AMBIENTE) ){
			fileName = 	ConfigSingleton.getInstance().getAttribute("DAOGEN.pathJavaSrc") + File.separator + 
			_packageAmbiente.replace('.',File.separatorChar) + File.separator + _nomeAmbiente+"DAO.java";

			replaceForAmbiente(templateFile);
		} else if( sourceType.equalsIgnoreCase(JAVA_TYPE_FILE)){
			fileName = 	ConfigSingleton.getInstance().getAttribute("DAOGEN.pathJavaSrc") + File.separator + 
			_packageAmbiente.replace('.',File.separatorChar) + File.separator + _nomeFile+"DAO.java";
			replaceForFile(templateFile);
		} 
		
		// Absolute URL back to this servlet, so the WRITE post reaches the save branch above.
		String action = "http://" + httpRequest.getServerName() + ":" + httpRequest.getServerPort() +
		httpRequest.getContextPath() + "/servlet/"+this.getServletName();

		out.println("<html>" + 
				"<body>" + 
				"<form name=\"f1\" method=\"post\" action=\"" +
				action + "\">");
		out.println("<input type=\"submit\" name=\"WRITE\" value=\"WRITE\">");
		out.println("<input type=\"text\" name=\"filename\" size=\"105\" value=\"" + escapeHtml(fileName) + "\"><br>");
		out.println("<textarea name=\"source\" cols=92 rows=30>");

		DateFormat formatter = new SimpleDateFormat ("dd/MM/yyyy HH:mm:ss");
		Date currentTime = new Date();
		// The timestamp line is written inside the textarea ahead of the source, so it is saved
		// with it.
		out.println("// Creation date and time: " + formatter.format(currentTime) + " Source Template : " + _nomeTemplate + " \n");
		out.println(escapeHtml(templateFile.toString()));
		out.println("</textarea>");
		out.println("</form>" + "</body>" + "</html>");
		out.flush();
	}

	/**
	 * Each log field becomes one addParameter line, and USATO decides which audit lists receive
	 * it; returns the number of package keys replaced.
	 */
	protected int replaceForAmbiente(StringBuffer templateFile) throws IOException {
		String auditInsertParameter = "";
		String auditUpdateParameter = "";
		String auditDeleteParameter = "";

		for(SourceBean logField: _campiLog){
			String usato = (String)logField.getAttribute("USATO");
			String codiceJava = (String)logField.getAttribute("CODICEJAVA");
			Object codTipoSQL = logField.getAttribute("CODTIPOSQL");
			String parametro = "addParameter(_dataConnection.createDataField(\"\", ";

			// E.g. CODTIPOSQL 12 and CODICEJAVA user give
			// addParameter(_dataConnection.createDataField("", 12,user));
			parametro += codTipoSQL.toString() + "," + codiceJava + "));\n";

			// A blank or single-space USATO puts the line in all three lists, while I, A and D add
			// it only to the insert, update or delete list; a null USATO throws here.
			if (usato.equalsIgnoreCase(" ") || usato.length() == 0){
				auditInsertParameter += parametro;
				auditUpdateParameter += parametro;
				auditDeleteParameter += parametro;
			}

			if (usato.equalsIgnoreCase("I")){
				auditInsertParameter += parametro;
			}

			if (usato.equalsIgnoreCase("A")){
				auditUpdateParameter += parametro;
			}

			if (usato.equalsIgnoreCase("D")){
				auditDeleteParameter += parametro;
			}
		}
		replaceToken(templateFile, TPLKEY_AUDIT_INSERT_PARAMETER, auditInsertParameter);
		replaceToken(templateFile, TPLKEY_AUDIT_UPDATE_PARAMETER, auditUpdateParameter);
		replaceToken(templateFile, TPLKEY_AUDIT_DELETE_PARAMETER, auditDeleteParameter);
		replaceToken(templateFile, TPLKEY_NOME_AMBIENTE, _nomeAmbiente);

		return replaceToken(templateFile, TPLKEY_PACKAGE, _packageAmbiente); 
	}

	/**
	 * Builds comma-separated lists of quoted field names from the table columns, fills the insert,
	 * update, delete, detail and cancelled keys, and returns the number of package keys replaced.
	 */
	protected int replaceForFile(StringBuffer templateFile) throws IOException {
		String campiChiave = "";
		String campiNormali = "";
		String campiInsert = "";
		String campiUpdate = "";
		
		replaceToken(templateFile, TPLKEY_NOME_AMBIENTE, _nomeAmbiente);
		replaceToken(templateFile, TPLKEY_FILENAME, _nomeFile);
		
		for(SourceBean riga: _campiTabella){
			// CAMPOWEB and CAMPOCHIAVE must be non-null, since one is trimmed and the other
			// compared directly.
			String campoWeb = ((String)riga.getAttribute("CAMPOWEB")).trim();
			campoWeb = _prefissoCampi.trim() + campoWeb;
			String chiave = ((String)riga.getAttribute("CAMPOCHIAVE"));
			String validator = ((String)riga.getAttribute("VALIDATOR"));
			String useInInsert = (String)riga.getAttribute("USEININSERT");
			String useInUpdate = (String)riga.getAttribute("USEINUPDATE");
			String typedString = "TYPED_SERVICE_REQUEST.";
			// Only an empty VALIDATOR drops the TYPED_SERVICE_REQUEST. prefix; a null one keeps
			// it.
			if ("".equals(validator))
				typedString = "";
			// Key columns always join the key list, and join the insert list unless USEININSERT is
			// set to something other than Y.
			if (chiave.equalsIgnoreCase("Y")){
				campiChiave += "\"" + typedString + campoWeb + "\",";
				if (useInInsert != null && useInInsert.length() != 0 && ! useInInsert.equalsIgnoreCase("Y"))
					continue;
				campiInsert += "\"" + typedString + campoWeb + "\",";
			}else{
				// Non-key columns join the normal list when USEININSERT is unset or Y, and the
				// update list when USEINUPDATE is unset or Y.
				if (useInInsert == null || useInInsert.length() == 0 || useInInsert.equalsIgnoreCase("Y"))
					campiNormali += "\"" + typedString + campoWeb + "\",";
				if (useInUpdate != null && useInUpdate.length() != 0 && ! useInUpdate.equalsIgnoreCase("Y"))
					continue;
				campiUpdate += "\"" + typedString + campoWeb + "\",";
			}
		}

		if (campiChiave.length() != 0){
			// Drops the trailing comma; with no key column a warning banner goes at the top of the
			// source instead.
			campiChiave = campiChiave.substring(0, campiChiave.length() - 1 );
		}else{
			templateFile.insert(0, "/*******************************************************\n * ATTENZIONE: La tabella non ha definiti campi chiave" +
									"\n *******************************************************/\n"); 
		}

		if (campiNormali.length() != 0){
			campiNormali = campiNormali.substring(0, campiNormali.length() - 1 );
		}else{
			// Also inserted at position 0, so when both lists are empty this banner ends up above
			// the key banner.
			templateFile.insert(0, "/*******************************************************\n * ATTENZIONE: La tabella non ha definiti campi \"normali\"" +
									"\n *******************************************************/\n"); 
		}

		if (campiInsert.length() != 0){
			campiInsert = campiInsert.substring(0, campiInsert.length() - 1 );
		}

		if (campiUpdate.length() != 0){
			campiUpdate = campiUpdate.substring(0, campiUpdate.length() - 1 );
		}

		String parametriInsert;
		// Insert parameters list the keys and then the normal fields; update parameters list the
		// normal fields and then the keys. E.g. prefix CLI_, key ID, normal NOME and empty
		// validators give insert "CLI_ID","CLI_NOME", update "CLI_NOME","CLI_ID" and delete,
		// detail and cancelled "CLI_ID".
		if (campiInsert != "" && campiNormali != ""){
			parametriInsert = campiInsert + "," + campiNormali;
		}else{
			parametriInsert = campiInsert + campiNormali;
		}
		
		String parametriUpdate;
		if (campiUpdate != "" && campiChiave != ""){
			parametriUpdate = campiUpdate + "," + campiChiave;
		}else{
			parametriUpdate = campiUpdate + campiChiave;
		}

		replaceToken(templateFile, TPLKEY_INSERT_PARAMETERS, parametriInsert);
		replaceToken(templateFile, TPLKEY_UPDATE_PARAMETERS, parametriUpdate);
		replaceToken(templateFile, TPLKEY_DELETE_PARAMETERS, campiChiave);
		replaceToken(templateFile, TPLKEY_DETAIL_PARAMETERS, campiChiave);
		replaceToken(templateFile, TPLKEY_CANCELLED_PARAMETERS, campiChiave);
		replaceToken(templateFile, TPLKEY_PACKAGE_ENV, _packageAmbienteSuFile);
		
		return replaceToken(templateFile, TPLKEY_PACKAGE, _packageAmbiente);
	}

	/**
	 * Replaces every occurrence of tplkey and returns how many it found; newString must be
	 * non-null.
	 */
	protected int replaceToken(StringBuffer templateFile, String tplkey, String newString) throws IOException {
		int countReplace = 0;
		int index=0;
		int tplKeySize = tplkey.length();
		while ((index = templateFile.indexOf(tplkey, index)) != -1) {
			countReplace++;
			templateFile.replace(index, index+tplKeySize , newString);
			// Skipping past the inserted text stops a replacement that contains the key from being
			// rescanned; e.g. a 5-character key at index 10 replaced by "abc" resumes the search
			// at 13.
			index += newString.length();
		}
		return countReplace;
	}


	/**
	 * Needs _nomeTemplate from init. Lines are rejoined with "\n", so every line, the last
	 * included, ends with a newline whatever the file used.
	 */
	private  StringBuffer readTemplateFile() throws IOException{
		StringBuffer fileContent = new StringBuffer();
		_nomeTemplate = _nomeTemplate.trim();
		File file = new File(ConfigSingleton.getRootPath() + _templatePath, _nomeTemplate);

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
					"ServletCreateJavaSource::readTemplateFile::Error", e);
			throw e;
		}catch (IOException e) {
			TracerSingleton.log("Spago", 4,
					"ServletCreateJavaSource::readTemplateFile::Error", e);
			throw e;
		}finally{
			if (fr != null)
				fr.close();
		}
	}

	private void setHeader(HttpServletResponse httpResponse) throws ServletException {
		// Expires 0 and must-revalidate make clients recheck the page rather than reuse a cached
		// copy.
		httpResponse.setHeader("Expires","0");
		httpResponse.setHeader("Cache-Control", "must-revalidate, post-check=0, pre-check=0");
		httpResponse.setHeader("Pragma", "public"); 
		httpResponse.setContentType("text/html");
	}

	// escapes text written into the HTML form so it is shown and submitted unchanged
	private static String escapeHtml(String text) {
		if (text == null)
			return null;
		// "&" is replaced first so the entities added by the later replacements are not escaped
		// again.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

}
