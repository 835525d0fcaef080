package it.eng.spago.daogen.servlet;

import it.eng.spago.base.RequestContainer;
import it.eng.spago.base.ResponseContainer;
import it.eng.spago.base.SourceBean;

import java.io.IOException;

import unnamed.HttpServletRequest;
import unnamed.HttpServletResponse;
import unnamed.ServletException;

/**
 * Generates a lookup definition from a template by replacing the TPL_* markers.
 */
public class ServletCreateLookup extends AbstractServletFileCreate {


	/**
	 * Each marker must appear verbatim in the lookup template, or it is left in the output.
	 */
	private static final String TPL_NAME = "<?Name?>";
	private static final String TPL_PAGE = "<?Page?>";
	private static final String TPL_MODULE = "<?Module?>";
	private static final String TPL_SOURCEID = "<?SID?>";
	private static final String TPL_DESTID = "<?DID?>";
	private static final String TPL_SHOWLENS = "<?SL?>";
	private static final String TPL_FIELDS = "<?LookupFieldElements?>";

    public ServletCreateLookup() {
        throw new Error("Unresolved compilation problems: \n\tThe import javax.servlet.ServletException cannot be resolved\n\tThe import javax.servlet.http.HttpServletRequest cannot be resolved\n\tThe import javax.servlet.http.HttpServletResponse cannot be resolved\n\tThe hierarchy of the type ServletCreateLookup is inconsistent\n\tHttpServletRequest cannot be resolved to a type\n\tHttpServletResponse cannot be resolved to a type\n\tServletException cannot be resolved to a type\n\tThe method getServletName() is undefined for the type ServletCreateLookup\n\tHttpServletResponse cannot be resolved to a type\n\tServletException cannot be resolved to a type\n");
    }
	    
    protected void service(HttpServletRequest httpRequest, HttpServletResponse httpResponse)
    throws ServletException, IOException
    {
        throw new Error("Unresolved compilation problems: \n\tHttpServletRequest cannot be resolved to a type\n\tHttpServletResponse cannot be resolved to a type\n\tServletException cannot be resolved to a type\n\tThe method getServletName() is undefined for the type ServletCreateLookup\n");
    }

    public String getLookupName(String pageName){
    	throw new Error("Unresolved compilation problem: \n");
    }
	
	/**
	 * Static, so it can run without a servlet instance; for that reason replaceToken and
	 * readTemplateFile are static as well.
	 */
	public static StringBuffer createLookup(RequestContainer requestContainer, ResponseContainer responseContainer, String name, String templateName, String templateFieldName, String pageName, String moduleName) throws IOException {
		throw new Error("Unresolved compilation problem: \n");
	}
    
	protected SourceBean getRowsAtIndex(int index) {
		throw new Error("Unresolved compilation problem: \n");
	}
	
    /**
     * Static because the static createLookup calls it; an instance-only version here would not be
     * reachable from there.
     */
    protected static int replaceToken(StringBuffer templateFile, String tplkey, String newString) throws IOException {
		throw new Error("Unresolved compilation problem: \n");
	}
	
    /**
     * Takes the template path and name as arguments, because the static caller has no instance
     * fields to read them from.
     */
    private static StringBuffer readTemplateFile(String templatePath, String templateName) throws IOException{
    	throw new Error("Unresolved compilation problem: \n");
    }
	
	private void setHeader(HttpServletResponse httpResponse)
	throws ServletException
	{
		throw new Error("Unresolved compilation problems: \n\tHttpServletResponse cannot be resolved to a type\n\tServletException cannot be resolved to a type\n");
	}
}
