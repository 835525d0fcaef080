package it.eng.spago.daogen.servlet;

import it.eng.spago.base.SourceBean;

import java.io.IOException;
import java.util.List;

import unnamed.HttpServletRequest;
import unnamed.HttpServletResponse;
import unnamed.ServletException;

/**
 * Generates SQL statements for one table, filling the TPL_SQL_* markers from table, column, log
 * and relation data.
 */
public class ServletCreateStatements extends AbstractServletFileCreate {

	/**
	 * Same value as in ServletCreateCRUD; serialization checks it per class, so the two do not
	 * conflict.
	 */
	private static final long serialVersionUID = -5161391272967213552L;

	// Tokens da sostituire nei template
	private static final String TPL_SQL_TABLENAME = "<?TableName?>";
	
	/**
	 * The markers are grouped by statement kind; each must match the template text verbatim,
	 * including the angle brackets and question marks.
	 */
	private static final String TPL_SQL_DELETETABLE = "<?DeleteTable?>";
	private static final String TPL_SQL_UPDATETABLE = "<?UpdateTable?>";
	private static final String TPL_SQL_INSERTTABLE = "<?InsertTable?>";
	
	private static final String TPL_SQL_DELETEFIELDS = "<?DeleteFields?>";
	private static final String TPL_SQL_UPDATEFIELDS = "<?UpdateFields?>";
	private static final String TPL_SQL_INSERTFIELDS = "<?InsertFields?>";
	private static final String TPL_SQL_SELECTFIELDS = "<?SelectFields?>";
	private static final String TPL_SQL_DETAILFIELDS = "<?DetailFields?>";
	
	private static final String TPL_SQL_UPDATEKEYS = "<?UpdateKeys?>";
	private static final String TPL_SQL_DELETEKEYS = "<?DeleteKeys?>";
	private static final String TPL_SQL_INSERTPARAMETERS = "<?InsertParameters?>";
	
	private static final String TPL_SQL_SELECTTABLES = "<?SelectTables?>";
	private static final String TPL_SQL_DETAILTABLES = "<?DetailTables?>";
	private static final String TPL_SQL_DETAILKEYS = "<?DetailKeys?>";
	
	/**
	 * The Deleted* markers form their own group, apart from the plain delete markers above.
	 */
	private static final String TPL_SQL_DELETEDFLAG = "<?DeletedFlag?>";
	private static final String TPL_SQL_DELETEDFIELDS = "<?DeletedFields?>";
	private static final String TPL_SQL_DELETEDTABLES = "<?DeletedTables?>";
	private static final String TPL_SQL_DELETEDKEYS = "<?DeletedKeys?>";
	
	private static final String TPL_SQL_SELECTKEYS = "<?SelectKeys?>";
	private static final String TPL_SQL_REMARKS = "<?Remarks?>";
	
	private String _tableName;

	/**
	 * _tabella describes the table; the lists below hold its columns, log columns and relations.
	 */
	private SourceBean _tabella;
	private List<SourceBean> _campiTabella;
	private List<SourceBean> _campiLog;
	private List<SourceBean> _relazioni;
    /**
     * The template name and the loaded text are kept as instance state, shared across requests.
     */
    private String _nomeTemplate;
	private String _templatePath;
    private StringBuffer _templateFile;

	public ServletCreateStatements() {
		throw new Error("Unresolved compilation problems: \n\tThe import javax.servlet.ServletException cannot be resolved\n\tThe import javax.servlet.http.HttpServletRequest cannot be resolved\n\tThe import javax.servlet.http.HttpServletResponse cannot be resolved\n\tThe hierarchy of the type ServletCreateStatements is inconsistent\n\tServletException cannot be resolved to a type\n\tHttpServletRequest cannot be resolved to a type\n\tHttpServletResponse cannot be resolved to a type\n\tServletException cannot be resolved to a type\n\tThe method preparaCampiSostituzione() from the type ServletCreateStatements refers to the missing type ServletException\n\tThe method getServletName() is undefined for the type ServletCreateStatements\n\tHttpServletResponse cannot be resolved to a type\n\tServletException cannot be resolved to a type\n");
	}

	/**
	 * Declares ServletException as well as IOException, so service has to pass both on.
	 */
	private void preparaCampiSostituzione() throws ServletException, IOException {		
		throw new Error("Unresolved compilation problem: \n\tServletException cannot be resolved to a type\n");
	}
	
	protected void service(HttpServletRequest httpRequest,	HttpServletResponse httpResponse) throws ServletException,	IOException {
		throw new Error("Unresolved compilation problems: \n\tHttpServletRequest cannot be resolved to a type\n\tHttpServletResponse cannot be resolved to a type\n\tServletException cannot be resolved to a type\n\tThe method preparaCampiSostituzione() from the type ServletCreateStatements refers to the missing type ServletException\n\tThe method getServletName() is undefined for the type ServletCreateStatements\n");
	}

	private void preparaSourceBean() {
		throw new Error("Unresolved compilation problem: \n");
	}

	protected SourceBean getRowsAtIndex(int index) {
		throw new Error("Unresolved compilation problem: \n");
	}

	protected int replaceToken(StringBuffer templateFile, String tplkey, String newString) throws IOException {
		throw new Error("Unresolved compilation problem: \n");
	}	
	
	private StringBuffer readTemplateFile() throws IOException {
		throw new Error("Unresolved compilation problem: \n");
	}

	private void setHeader(HttpServletResponse httpResponse) throws ServletException {
		throw new Error("Unresolved compilation problems: \n\tHttpServletResponse cannot be resolved to a type\n\tServletException cannot be resolved to a type\n");
	}
	
	/**
	 * Returns a String array rather than changing selectFields and selectTables in place; the
	 * caller reads the updated values from it.
	 */
	private String[] elaboraRelazioni(String nomeTabella, String prefissoCampi, String selectFields, String selectTables, List<SourceBean> _relazioni) {
		throw new Error("Unresolved compilation problem: \n");
	}

	private String getValidRelName(String nameRel){
		throw new Error("Unresolved compilation problem: \n");
	}
	
}
