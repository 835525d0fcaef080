/*
 * Base for template fillers. The constructor captures the request, the response and a shared
 * variable map, and picks the result bean whose ROWS list subclasses read by position. A
 * subclass's service reads a template from the configured template directory with readTemplateFile
 * and fills its placeholders with replaceToken. replaceMatches expands ?key? references using the
 * shared map. The map is stored by reference, so entries a subclass puts into it are seen by later
 * replaceMatches calls and by whoever passed it in.
 */
package it.eng.spago.daogen.filler;

import it.eng.spago.base.RequestContainer;
import it.eng.spago.base.ResponseContainer;
import it.eng.spago.base.SourceBean;
import it.eng.spago.configuration.ConfigSingleton;
import it.eng.spago.tracing.TracerSingleton;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import javax.servlet.ServletException;

public abstract class AbstractFiller implements Serializable  {
	
	private static final long serialVersionUID = 1L;
	/**
	 * Read from configuration when the instance is created; readTemplateFile puts the application
	 * root path in front of it.
	 */
	private String _templatePath = (String) ConfigSingleton.getInstance().getAttribute("DAOGEN.pathTemplate");
	protected HashMap<String, String> _variablesMap = null;
	protected RequestContainer _requestContainer = null;
	protected SourceBean _serviceRequest = null;
	protected SourceBean _serviceResponse = null;
	protected SourceBean _content = null;
	
	public AbstractFiller(HashMap startMap, RequestContainer requestContainer, ResponseContainer responseContainer) {
		String businessType = responseContainer.getBusinessType();
		_variablesMap = startMap;
		_requestContainer = requestContainer;
		_serviceRequest = requestContainer.getServiceRequest();
		_serviceResponse = responseContainer.getServiceResponse();
		// _content stays null when the business type is null or is none of the three handled
		// values, and getRowsAtIndex needs it set. ACTION and ACTION_NAME use the whole service
		// response. PAGE uses the response attribute named after the last module executed, which
		// is read from the session's permanent container.
		if (businessType != null) {
			if ((businessType.equalsIgnoreCase("ACTION")) || (businessType.equalsIgnoreCase("ACTION_NAME"))) {
				_content = responseContainer.getServiceResponse();
			} else if (businessType.equalsIgnoreCase("PAGE")) {
				String serviceName = (String) requestContainer.getSessionContainer().getPermanentContainer().getAttribute("LAST_MODULE_EXECUTED");
				_content = (SourceBean) responseContainer.getServiceResponse().getAttribute(serviceName);
			}
		}
		
	}
	
	public abstract StringBuffer service(String templateName, SourceBean step) throws ServletException, IOException;
	
	/**
	 * Each map key K is replaced wherever it appears as ?K?, for example {name=Foo} turns
	 * "mod?name?" into "modFoo". HashMap iteration order is unspecified, so whether a ?key? inside
	 * another key's value also gets expanded depends on that order.
	 */
	protected String replaceMatches(String source) {
		String value = new StringBuilder().append(source).toString();
		Set keys = _variablesMap.keySet();
		Iterator i = keys.iterator();
		while (i.hasNext()) {
			String key = (String) i.next();
			String item = _variablesMap.get(key);
			value = value.replace(new StringBuilder("?").append(key).append("?").toString(), item);
		}
		return value;
	}
	
	/**
	 * Positions in the ROWS list are fixed by whatever built _content; subclasses rely on a known
	 * meaning for each index.
	 */
	protected SourceBean getRowsAtIndex(int index) {
		return _content.getAttributeAsList("ROWS").get(index);
	}
	
	/**
	 * Returns how many replacements were made. Each search resumes after the text just inserted,
	 * so a newString that contains tplkey is not replaced again.
	 */
	protected int replaceToken(StringBuffer templateFile, String tplkey, String newString) throws IOException {
		int countReplace = 0;
		int index = 0;
		int tplKeySize = tplkey.length();
		
		while ((index = templateFile.indexOf(tplkey, index)) != -1) {
			countReplace++;
			templateFile.replace(index, index+tplKeySize, newString);
			index += newString.length();
		}
		
		return countReplace;
	}

	/**
	 * The file is looked up as root path + template path, with the trimmed name as child. Every
	 * line is re-terminated with "\n", so the last line gains a newline even if the file had none.
	 * Both failure kinds are logged at level 4 and rethrown.
	 */
	protected StringBuffer readTemplateFile(String nomeTemplate) throws IOException {
		StringBuffer fileContent = new StringBuffer();
		File file = new File(new StringBuilder(String.valueOf(ConfigSingleton.getRootPath())).append(_templatePath).toString(), nomeTemplate.trim());
		String riga = null;
		FileReader fr = null;
		
		try {
			fr = new FileReader(file);
			BufferedReader br = new BufferedReader(fr);
			while ((riga = br.readLine()) != null) {
				fileContent.append(new StringBuilder(String.valueOf(riga)).append("\n").toString());
			}
			br.close();
			
			return fileContent;
		} catch (FileNotFoundException e) {
			TracerSingleton.log("Spago", 4, "AbstractFiller::readTemplateFile::Error", e);
			throw e;
		} catch (IOException e) {
			TracerSingleton.log("Spago", 4, "AbstractFiller::readTemplateFile::Error", e);
			throw e;
		} finally {
			// Runs on failure as well; on success br.close() has already closed the reader, and a
			// second close of a Closeable has no effect.
			if (fr != null)
				fr.close();
		}
	}
	
}
