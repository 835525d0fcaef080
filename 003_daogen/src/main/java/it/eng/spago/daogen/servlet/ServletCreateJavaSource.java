package it.eng.spago.daogen.servlet;

import it.eng.spago.base.SourceBean;

import java.io.IOException;
import java.util.List;

import unnamed.HttpServletRequest;
import unnamed.HttpServletResponse;
import unnamed.ServletException;

/**
 * Generates a Java source from a template, either as a file class or as an environment class,
 * chosen by the JAVA_TYPE_* values.
 */
public class ServletCreateJavaSource extends AbstractServletFileCreate {

	private static final long serialVersionUID = 1L;

	/**
	 * These two values select between replaceForFile and replaceForAmbiente, so they must match
	 * what callers send exactly.
	 */
	public static final String JAVA_TYPE_FILE = "File";	
	public static final String JAVA_TYPE_AMBIENTE = "Ambiente";
	
	/**
	 * Template keys are literal markers; the template text must contain them exactly, including
	 * the angle brackets and question marks.
	 */
	public static final String TPLKEY_PACKAGE = "<?Package?>";
	public static final String TPLKEY_PACKAGE_ENV = "<?PackageAmbiente?>";

	public static final String TPLKEY_FILENAME = "<?NomeFile?>";
	public static final String TPLKEY_NOME_AMBIENTE = "<?NomeAmbiente?>";

	/**
	 * The audit keys are separate from the parameter keys, so a template may use either set alone.
	 */
	public static final String TPLKEY_AUDIT_INSERT_PARAMETER = "<?AuditInsertParameter?>";
	public static final String TPLKEY_AUDIT_UPDATE_PARAMETER = "<?AuditUpdateParameter?>";
	public static final String TPLKEY_AUDIT_DELETE_PARAMETER = "<?AuditDeleteParameter?>";
	public static final String TPLKEY_INSERT_PARAMETERS = "<?ParametriInsert?>";
	public static final String TPLKEY_UPDATE_PARAMETERS = "<?ParametriUpdate?>";
	public static final String TPLKEY_DELETE_PARAMETERS = "<?ParametriDelete?>";
	public static final String TPLKEY_DETAIL_PARAMETERS = "<?ParametriDetail?>";
	public static final String TPLKEY_CANCELLED_PARAMETERS = "<?ParametriCancelled?>";
	
	private String _nomeAmbiente;
	private String _packageAmbiente;
	private String _packageAmbienteSuFile;
	private String _nomeTemplate;
	private String _nomeFile;
	private String _prefissoCampi;
	
	private String _templatePath;

	/**
	 * Table columns and log columns are kept in separate lists, so each can be substituted into
	 * its own part of the template.
	 */
	private List<SourceBean> _campiTabella;
	private List<SourceBean> _campiLog;

	public ServletCreateJavaSource() {
		throw new Error("Unresolved compilation problems: \n\tThe import javax.servlet.ServletException cannot be resolved\n\tThe import javax.servlet.http.HttpServletRequest cannot be resolved\n\tThe import javax.servlet.http.HttpServletResponse cannot be resolved\n\tThe hierarchy of the type ServletCreateJavaSource is inconsistent\n\tHttpServletRequest cannot be resolved to a type\n\tServletException cannot be resolved to a type\n\tHttpServletRequest cannot be resolved to a type\n\tHttpServletResponse cannot be resolved to a type\n\tServletException cannot be resolved to a type\n\tThe method getServletName() is undefined for the type ServletCreateJavaSource\n\tHttpServletResponse cannot be resolved to a type\n\tServletException cannot be resolved to a type\n");
	}
	
	protected void init(HttpServletRequest httpRequest) throws ServletException {
		throw new Error("Unresolved compilation problems: \n\tHttpServletRequest cannot be resolved to a type\n\tServletException cannot be resolved to a type\n");
	}
	
	protected SourceBean getRowsAtIndex(int index){
		throw new Error("Unresolved compilation problem: \n");
	}
	
	protected void service(HttpServletRequest httpRequest, HttpServletResponse httpResponse) throws ServletException, IOException {
		throw new Error("Unresolved compilation problems: \n\tHttpServletRequest cannot be resolved to a type\n\tHttpServletResponse cannot be resolved to a type\n\tServletException cannot be resolved to a type\n\tThe method getServletName() is undefined for the type ServletCreateJavaSource\n");
	}
	
	/**
	 * Both replace methods act on the buffer passed in and return an int, as replaceToken does.
	 */
	protected int replaceForAmbiente(StringBuffer templateFile) throws IOException {
		throw new Error("Unresolved compilation problem: \n");
	}
	
	protected int replaceForFile(StringBuffer templateFile) throws IOException {
		throw new Error("Unresolved compilation problem: \n");
	}
	
	protected int replaceToken(StringBuffer templateFile, String tplkey, String newString) throws IOException {
		throw new Error("Unresolved compilation problem: \n");
	}

	private StringBuffer readTemplateFile() throws IOException{
		throw new Error("Unresolved compilation problem: \n");
	}
	
	private void setHeader(HttpServletResponse httpResponse)
		throws ServletException {
		throw new Error("Unresolved compilation problems: \n\tHttpServletResponse cannot be resolved to a type\n\tServletException cannot be resolved to a type\n");
	}
}
