package it.eng.spago.daogen.dispatching.module.detail.impl;

import it.eng.spago.base.SourceBean;
import it.eng.spago.base.SourceBeanAttribute;
import it.eng.spago.base.SourceBeanException;
import it.eng.spago.configuration.ConfigSingleton;
import it.eng.spago.dispatching.module.detail.AbstractDetailModule;
import it.eng.spago.error.EMFUserError;
import it.eng.spago.tracing.TracerSingleton;
import it.eng.spago.util.ConfigRowHandler;
import it.eng.spago.util.ContextScooping;
import it.eng.spago.util.QueryExecutor;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Detail module for DAO configuration rows. When no UPDATE_QUERY is configured, an update becomes
 * a delete followed by an insert. The insert builds the DAO XML from a template, stores it, and
 * can also write it to a file.
 */
public class DefaultConfigDetailModule extends AbstractDetailModule {

	private static final long serialVersionUID = 1L;

	private String _templatePath = (String) ConfigSingleton.getInstance().getAttribute("DAOGEN.pathTemplate");

	@Override
	public void service(SourceBean serviceRequest, SourceBean serviceResponse) throws Exception {
		// The configured XML path is copied into both request and response only when the request
		// has none. This happens before delegating, so autoSave can read FILE_PATH from the
		// request.
		if (!serviceRequest.containsAttribute("FILE_PATH")) {
			serviceResponse.updAttribute("FILE_PATH",
					ConfigSingleton.getInstance().getAttribute("DAOGEN.pathXMLFile"));
			serviceRequest.updAttribute("FILE_PATH",
					ConfigSingleton.getInstance().getAttribute("DAOGEN.pathXMLFile"));
		}
		super.service(serviceRequest, serviceResponse);
	}

	/**
	 * Effettua a select, se significativa
	 * 
	 * @param request
	 * @param response
	 * @return boolean: true se select ok, false altrimenti
	 */
	public boolean select(SourceBean request, SourceBean response) {
		SourceBean statement = (SourceBean) getConfig().getAttribute("QUERIES.SELECT_QUERY");
		if (statement == null) {
			TracerSingleton.log("Spago", 5,
					"DefaultDetailModule::select: select_query non impostata nel modulo");
			return false;
		}

		// A null result means no row. Any result that is not a single SourceBean is treated as
		// more than one row. Both cases add warning 10006 and return false.
		Object rowObject = (new ConfigRowHandler()).getConfigRow(statement, getRequestContainer(),
				getResponseContainer());
		if (rowObject == null) {
			TracerSingleton.log("Spago", 5,
					"DefaultDetailModule::select: nessuna riga selezionata");
			getErrorHandler().addError(new EMFUserError("WARNING", 10006));
			return false;
		}
		if (!(rowObject instanceof SourceBean)) {
			TracerSingleton.log("Spago", 5,
					"DefaultDetailModule::select: pi\u00ef\u00bf\u00bd righe selezionate");
			getErrorHandler().addError(new EMFUserError("WARNING", 10006));
			return false;
		}

		// A failure here is only traced. The method still returns true, because the row was found.
		try {
			response.setAttribute((SourceBean) rowObject);
		} catch (Exception ex) {
			TracerSingleton.log("Spago", 4,
					"DefaultDetailModule::select: response.setAttribute((SourceBean)rowObject)", ex);
		}
		return true;

	}

	/**
	 * Effettua la update, se UPDATE_QUERY significativa; altrimenti
	 * effettua la delete seguita dalla insert
	 * 
	 * @param request
	 * @param response
	 * @return boolean: true se update ok, false altrimenti
	 */
	public boolean update(SourceBean request, SourceBean response) {
		boolean ret = false;
		SourceBean statement = (SourceBean) getConfig().getAttribute("QUERIES.UPDATE_QUERY");
		// The result is the update outcome. RETURN_TO_LIST is set even when the update returned
		// false.
		if (statement != null) {
			ret = (new ConfigRowHandler()).updateConfigRow(statement, getRequestContainer(), getResponseContainer());
			try {
				SourceBean retBean = new SourceBean("RETURN_TO_LIST");
				retBean.setAttribute("RETURN_TO_LIST", "true");
				getServiceResponse().setAttribute(retBean);
			} catch (SourceBeanException ex) {
				TracerSingleton.log("Spago", 4,
						"DefaultConfigDetailModule::insert:", ex);
			}
			return ret;
		}

		// Delete then insert. If the delete fails, nothing is inserted. The delete must succeed
		// first, because insert rejects a row that select still finds.
		statement = (SourceBean) getConfig().getAttribute("QUERIES.DELETE_QUERY");
		if (statement == null) {
			TracerSingleton.log("Spago", 5,
					"DefaultDetailModule::select: update_query non impostata nel modulo");
			return false;
		}
		boolean resultDelete = (new ConfigRowHandler()).deleteConfigRow(statement, getRequestContainer(),
				getResponseContainer());
		if (resultDelete) {
			String val = "";
			// rimuove dalla request gli attributi vuoti prima della insert
			try {
				// A non-empty FIELDSETNAMENEW replaces FIELDSETNAME. The old attribute is removed
				// and the new one is renamed, so the insert sees the new name under the usual key.
				String fieldSetNameNew = (String) request.getAttribute("FIELDSETNAMENEW");
				if ((fieldSetNameNew != null) && (fieldSetNameNew.length() > 0)) {
					request.delAttribute("FIELDSETNAME");
					SourceBeanAttribute attr = (SourceBeanAttribute) request
							.getAttributeItem("FIELDSETNAMENEW");
					attr.setKey("FIELDSETNAME");
				}

			} catch (SourceBeanException e1) {
				TracerSingleton.log("Spago", 4,
						"DefaultConfigDetailModule::update:Error", e1);
			}
			// String attributes that are empty or whitespace-only are removed from the request
			// before the insert.
			List attrs = request.getContainedSourceBeanAttributes();
			for (Iterator iterator = attrs.iterator(); iterator.hasNext();) {
				Object attr = iterator.next();
				if (attr instanceof SourceBeanAttribute) {
					if (((SourceBeanAttribute) attr).getValue() instanceof String) {
						val = (String) ((SourceBeanAttribute) attr).getValue();
						try {
							if ((val == null) || (val.trim().length() == 0)) {
								request.delAttribute(((SourceBeanAttribute) attr).getKey());
							}
						} catch (SourceBeanException e) {
							TracerSingleton.log("Spago", 4,
									"DefaultConfigDetailModule::sourceBeanFromNode::update", e);
						}
					}
				}
			}
			return insert(request, response);
		}
		return false;
	}

	/**
	 * quando si preme sul pulsante "nuovo" in config detail
	 * 
	 * @param request
	 * @param response
	 */
	public void handleDetailNew(SourceBean request, SourceBean response) {
	}

	/**
	 * Effettua la insert, se INSERT_QUERY significativa
	 * 
	 * @param request
	 * @param response
	 * @return boolean: true se insert ok, false altrimenti
	 */
	public boolean insert(SourceBean request, SourceBean response) {

		boolean ret = false;
		// select is used as an existence check. When no row exists, select adds warning 10006,
		// which is the expected case here, so the handler is cleared right after.
		boolean alreadyExists = select(request, response);
		// Cancella errori in EMFErrorHandler
		getErrorHandler().clear();
		if (!alreadyExists) { // inserzione effettiva
			try {
				// nome del template
				String templateName = getTemplateName();
				if (templateName == null) {
					getErrorHandler().addError(new EMFUserError("ERROR", "Template NOT FOUND"));
					return false;
				}
				templateName = templateName.trim();

				// lettura del template
				StringBuffer template = readTemplateFile(templateName);
				StringBuffer templateSaved = new StringBuffer(template);

				// sostituzione di tutti i parametri presenti nel template
				template = new StringBuffer(templateSaved);

				// rimozione del parametro particolare <?ParametroAddizionale?>
				replaceToken(template, "<?ParametroAddizionale?>", "");

				// lettura dei parametri della insert
				List parameters = getConfig().getAttributeAsList("QUERIES.INSERT_QUERY.PARAMETER");
				// Each parameter's "value" attribute names a <?value?> placeholder, which is
				// replaced ignoring case. A null scoped value becomes the text "null" through the
				// string concatenation.
				for (Iterator it = parameters.iterator(); it.hasNext();) {
					SourceBean par = (SourceBean) it.next();
					String value = ContextScooping.getScopedParameter(this, par) + "";
					value = value.trim();
					String parName = "<?" + par.getAttribute("value") + "?>";
					// sostituzione del parametro con il suo valore
					replaceToken(template, parName, value);
				}

				// inserimento su db del dao xml
				SourceBean newBean = SourceBean.fromXMLString(template.toString());
				SourceBean statement = (SourceBean) getConfig().getAttribute("QUERIES.INSERT_QUERY");
				(new ConfigRowHandler()).insertConfigRow(statement, newBean, getRequestContainer(),
						getResponseContainer());
				// RETURN_TO_LIST is set before the file save. The method's result is whatever
				// autoSave returns.
				try {
					SourceBean retBean = new SourceBean("RETURN_TO_LIST");
					retBean.setAttribute("RETURN_TO_LIST", "true");
					getServiceResponse().setAttribute(retBean);
				} catch (SourceBeanException ex) {
					TracerSingleton.log("Spago", 4,
							"DefaultConfigDetailModule::insert:", ex);
				}

				// salvataggio automatico del file xml del dao
				ret = autoSave(request, newBean);

			} catch (Exception ex) {
				// Any failure returns false with a generic error. This includes a missing
				// template, a parse error in the filled template, or a failed insert call.
				TracerSingleton.log("Spago", 4,
						"DefaultDetailModule::insert:", ex);
				getErrorHandler().addError(new EMFUserError("ERROR", "Errore durante inserimento"));
				return ret;
			}
		} else {
			getErrorHandler().addError(new EMFUserError("ERROR", "L'elemento esiste gi\u00e0"));
			return ret;
		}
		return ret;
	}

	/**
	 * salvataggio automatico del dao xml se l'autosave
	 * 
	 * @param request
	 * @param beanToSave
	 * @return ok o ko
	 */
	protected boolean autoSave(SourceBean request, SourceBean beanToSave) {
		// Returns true when autosave is off, so the insert counts as successful without writing a
		// file.
		boolean ret = true;
		// Autosave runs only when AUTOSAVE is "S", ignoring case and surrounding spaces.
		String autoSaveEnable = (String) request.getAttribute("AUTOSAVE");
		// controlla se abilitato autosave del file
		if ((autoSaveEnable != null) && (autoSaveEnable.trim().equalsIgnoreCase("S"))) {
			String filePath = (String) request.getAttribute("FILE_PATH",
					ConfigSingleton.getInstance().getAttribute("DAOGEN.pathXMLFile"));
			String fileName = null;
			String name = (String) beanToSave.getAttribute("NAME");
			// File name rule, with request NAME "Cliente" as the example. A bean NAME of
			// "pagCliente" gives "pagCliente.xml". A bean with a VALIDATION child gives
			// "ClienteValidation.xml". Anything else gives "Cliente.xml".
			if (name.equalsIgnoreCase("pag" + request.getAttribute("NAME"))) {
				fileName = name + ".xml";
			} else {
				SourceBean validation = (SourceBean) beanToSave.getAttribute("VALIDATION");
				if (validation != null) {
					fileName = (String) request.getAttribute("NAME") + "Validation.xml";
				} else {
					fileName = (String) request.getAttribute("NAME") + ".xml";
				}
			}
			String xmlOut = beanToSave.toString(true, true);
			// Drops everything before the first newline of the serialized bean. The declaration
			// and comment written below take its place.
			xmlOut = xmlOut.substring(xmlOut.indexOf('\n'));
			String blockHead = (String) getConfig().getAttribute("QUERIES.SELECT_QUERY.KEY");
			// The wrapping element is the part of SELECT_QUERY.KEY before the first dot. For
			// example, "DAO.SELECT" gives <DAO>.
			blockHead = blockHead.substring(0, blockHead.indexOf('.'));
			try {
				File folder = new File(filePath);
				File outputFile = new File(folder, fileName);
				// The name is checked before mkdirs, so a rejected name creates no folder. It ends
				// in the IOException handler, which returns false.
				if (!isInsideFolder(folder, outputFile)) {
					throw new IOException("Nome file non valido: " + fileName);
				}
				folder.mkdirs();
				try (BufferedWriter outFile = new BufferedWriter(new FileWriter(outputFile))) {
					outFile.write("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n");
					DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
					Date date = new Date();
					outFile.write("<!-- Creation date and time :" + dateFormat.format(date) + " -->\n");
					outFile.write("<" + blockHead + ">");
					outFile.write(xmlOut);
					outFile.write("</" + blockHead + ">");
				}

			} catch (IOException e) {
				ret = false;
				TracerSingleton.log("Spago", 4,
						"DefaultDetailModule::insert:", e);
				getErrorHandler().addError(new EMFUserError("ERROR",
						"Errore durante la scrittura del file: " + fileName + " nella cartella: " + filePath));
			}
		}
		return ret;
	}

	/**
	 * verifica che il file si trovi all'interno della cartella indicata
	 * 
	 * @param folder
	 * @param file
	 * @return true se il file e' contenuto nella cartella
	 * @throws IOException
	 */
	private static boolean isInsideFolder(File folder, File file) throws IOException {
		// Canonical paths resolve ".." segments. The trailing separator keeps folder "/data/out"
		// from accepting "/data/outX/a.xml".
		String folderPath = folder.getCanonicalPath();
		if (!folderPath.endsWith(File.separator)) {
			folderPath = folderPath + File.separator;
		}
		return file.getCanonicalPath().startsWith(folderPath);
	}

	/**
	 * nome del template
	 * 
	 * @return nome template
	 * @throws Exception
	 */
	private String getTemplateName() throws Exception {
		SourceBean selectedTemplateBean = null;
		String pool = (String) getConfig().getAttribute("pool");
		SourceBean templateQuery = (SourceBean) getConfig().getAttribute("QUERIES.TEMPLATE_QUERY");
		// The template name comes from ROW.refTemplate. If that attribute is missing, the result
		// is null, which insert reports as "Template NOT FOUND".
		selectedTemplateBean = (SourceBean) QueryExecutor.executeQuery(getRequestContainer(), getResponseContainer(),
				pool, templateQuery, "SELECT");
		return (String) selectedTemplateBean.getAttribute("ROW.refTemplate");
	}

	/**
	 * Replace di tutte le occorrenze di una stringa (key) con un'altra stringa
	 * all'interno del template
	 * 
	 * @param templateFile
	 * @param tplkey
	 * @param newString
	 * @return numero di sostituzioni
	 * @throws IOException
	 */
	protected int replaceToken(StringBuffer templateFile, String tplkey, String newString) throws IOException {
		int countReplace = 0;
		int index = 0;
		int tplKeySize = tplkey.length();
		// ricerca case insensitive su una copia maiuscola, allineata a ogni sostituzione; la ricerca
		// riprende dopo il valore inserito
		String upperKey = tplkey.toUpperCase();
		// Keeps an upper-cased copy so the search ignores case. Both buffers get the same
		// replacement at the same index, so their positions stay aligned. The search resumes after
		// the inserted value, so a value containing the key is not replaced again. Example: key
		// "<?X?>" with value "ab" on "a<?x?>b" gives "aabb", count 1.
		StringBuffer upperFile = new StringBuffer(templateFile.toString().toUpperCase());
		while ((index = upperFile.indexOf(upperKey, index)) != -1) {
			countReplace++;
			templateFile.replace(index, index + tplKeySize, newString);
			upperFile.replace(index, index + tplKeySize, newString);
			index += newString.length();
		}
		return countReplace;
	}

	/**
	 * lettura del template
	 * 
	 * @param nomeTemplate
	 * @return buffer contenente il template
	 * @throws IOException
	 */
	protected StringBuffer readTemplateFile(String nomeTemplate) throws IOException {
		StringBuffer fileContent = new StringBuffer();
		// lettura del file contenente il template (percorso impostato nel
		// file di configurazione)
		File file = new File(ConfigSingleton.getRootPath() + _templatePath, nomeTemplate.trim());
		FileReader fr = null;
		try {
			fr = new FileReader(file);
			BufferedReader br = new BufferedReader(fr);
			String riga;
			// Every line gets "\n" whatever its original ending, so the buffer always ends with a
			// newline.
			while ((riga = br.readLine()) != null) {
				fileContent.append(riga + "\n");
			}
			br.close();

		} catch (FileNotFoundException e) {
			TracerSingleton.log("Spago", 4,
					"DefaultConfigDetailModule::readTemplateFile::Error", e);
			throw e;
		} catch (IOException e) {
			TracerSingleton.log("Spago", 4,
					"DefaultConfigDetailModule::readTemplateFile::Error", e);
			throw e;
		} finally {
			if (fr != null)
				fr.close();
		}
		return fileContent;

	}

}
