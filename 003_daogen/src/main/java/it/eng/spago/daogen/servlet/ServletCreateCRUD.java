package it.eng.spago.daogen.servlet;

import it.eng.spago.base.RequestContainer;
import it.eng.spago.base.ResponseContainer;
import it.eng.spago.base.SourceBean;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;

import unnamed.HttpServletRequest;
import unnamed.HttpServletResponse;
import unnamed.ServletException;

/**
 * Generates CRUD artifacts from a template and fills template variables from the service request
 * and response containers.
 */
public class ServletCreateCRUD extends AbstractServletFileCreate {


	/**
	 * This value is the same as in ServletCreateStatements; serialization compares it per class,
	 * so the two do not clash.
	 */
	private static final long serialVersionUID = -5161391272967213552L;

	/**
	 * Holds the template variables for one generation, keyed by name.
	 */
	private HashMap<String, String> _variablesMap;
	private String _templatePath;
	
    protected RequestContainer _requestContainer;
    protected ResponseContainer _responseContainer;    
    protected SourceBean _serviceRequest; 
    protected SourceBean _serviceResponse;

    public ServletCreateCRUD() {
        throw new Error("Unresolved compilation problems: \n\tThe import javax.servlet.ServletException cannot be resolved\n\tThe import javax.servlet.http.HttpServletRequest cannot be resolved\n\tThe import javax.servlet.http.HttpServletResponse cannot be resolved\n\tThe hierarchy of the type ServletCreateCRUD is inconsistent\n\tHttpServletRequest cannot be resolved to a type\n\tServletException cannot be resolved to a type\n\tHttpServletRequest cannot be resolved to a type\n\tServletException cannot be resolved to a type\n\tHttpServletRequest cannot be resolved to a type\n\tHttpServletResponse cannot be resolved to a type\n\tServletException cannot be resolved to a type\n\tThe method getServletName() is undefined for the type ServletCreateCRUD\n\tThe method service(String, SourceBean) from the type AbstractFiller refers to the missing type ServletException\n\tHttpServletResponse cannot be resolved to a type\n\tServletException cannot be resolved to a type\n");
    }
    
    protected void init(HttpServletRequest httpRequest)
    throws ServletException
    {
        throw new Error("Unresolved compilation problems: \n\tHttpServletRequest cannot be resolved to a type\n\tServletException cannot be resolved to a type\n");
    }
        
    /**
     * Overrides the base saveFile, so callers typed as AbstractServletFileCreate reach this
     * version.
     */
    @Override
    protected void saveFile(HttpServletRequest httpRequest, PrintWriter out, String sourceParName, String filenameParName) throws ServletException {
        throw new Error("Unresolved compilation problems: \n\tHttpServletRequest cannot be resolved to a type\n\tServletException cannot be resolved to a type\n");
    }

    
    protected void service(HttpServletRequest httpRequest, HttpServletResponse httpResponse)
    throws ServletException, IOException
    {
        throw new Error("Unresolved compilation problems: \n\tHttpServletRequest cannot be resolved to a type\n\tHttpServletResponse cannot be resolved to a type\n\tServletException cannot be resolved to a type\n\tThe method getServletName() is undefined for the type ServletCreateCRUD\n\tThe method service(String, SourceBean) from the type AbstractFiller refers to the missing type ServletException\n");
    }

	protected SourceBean getRowsAtIndex(int index) {
		throw new Error("Unresolved compilation problem: \n");
	}

	/**
	 * Returns an int rather than the edited text; the buffer passed in is the one that changes.
	 */
	protected int replaceToken(StringBuffer templateFile, String tplkey, String newString) throws IOException {
		throw new Error("Unresolved compilation problem: \n");
	}

	private void setHeader(HttpServletResponse httpResponse)
	throws ServletException
	{
		throw new Error("Unresolved compilation problems: \n\tHttpServletResponse cannot be resolved to a type\n\tServletException cannot be resolved to a type\n");
	}
	
}
