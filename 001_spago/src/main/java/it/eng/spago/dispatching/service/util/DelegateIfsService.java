/*
 * Builds a text block from the PARAMETER entries of the WRITE_TO configuration and writes it to a
 * file with OS400FileIO. service passes WRITE_TO to writeTo, which gets the text from
 * readFormattedData and the file name from getParameter. readFormattedData appends String values
 * as they are and hands SourceBean values to formatSourceBean, which writes them as CSV lines.
 * getParameter resolves each named setting: file name, record format and separator. Data problems
 * become WARNING entries on the request's error handler instead of exceptions, and ROW_COUNT in
 * the service response adds up the CSV rows written.
 */
package it.eng.spago.dispatching.service.util;

import it.eng.spago.base.SourceBean;
import it.eng.spago.base.SourceBeanAttribute;
import it.eng.spago.base.SourceBeanException;
import it.eng.spago.dispatching.service.RequestContextIFace;
import it.eng.spago.dispatching.service.ServiceIFace;
import it.eng.spago.error.EMFErrorHandler;
import it.eng.spago.error.EMFUserError;
import it.eng.spago.io.os400.OS400FileIO;
import it.eng.spago.tracing.TracerSingleton;
import it.eng.spago.util.ContextScooping;

import java.util.Iterator;
import java.util.List;

/**
 * Service delegato per la scrittura dei dati su file IFS
 */
public class DelegateIfsService extends AbstractDelegateService {
	
	private static final long serialVersionUID = 1L;
	
	public static void service(ServiceIFace service, SourceBean request, SourceBean response) throws Exception {
		// The configuration must hold a WRITE_TO element: its PARAMETER children give the data,
		// and its FILENAME and FORMATTING children give the settings.
		SourceBean writeTo = (SourceBean) getServiceInitializer(service).getConfig().getAttribute("WRITE_TO");
		writeTo(writeTo, getServiceRequestContext(service), request, response);
	}

	private static void writeTo(SourceBean writeToConfig, RequestContextIFace serviceRequestContext, SourceBean request, SourceBean response) throws Exception {
		StringBuffer dataString = readFormattedData(writeToConfig, serviceRequestContext ,request, response);
		// Without data readFormattedData has already added its warning and no file is written.
		if (dataString == null) return;
		// read filename
		String fileName = getParameter((SourceBean) writeToConfig.getAttribute("FILENAME"), "nomeFile", serviceRequestContext);
		// String.getBytes() encodes with the platform default charset.
		OS400FileIO.writeAsciiFile(dataString.toString().getBytes(), fileName);
	}
	
	@SuppressWarnings("unchecked")
	private static StringBuffer readFormattedData(SourceBean writeToConfig, RequestContextIFace serviceRequestContext, SourceBean request, SourceBean response) throws Exception {
		Object dataValue;
		StringBuffer dataString = null;
		// Entries are handled in configuration order, and their values are joined with nothing
		// between them.
		List<SourceBean> parametersList = writeToConfig.getAttributeAsList("PARAMETER");
		if (parametersList != null) {
			for (SourceBean parameter : parametersList) {
				if (parameter != null) {
					dataValue = ContextScooping.getScopedParameter(serviceRequestContext.getRequestContainer(), serviceRequestContext.getResponseContainer(), (String) parameter.getAttribute("VALUE"), (String) parameter.getAttribute("SCOPE"), parameter);
					// The buffer is created only at the first non-null value. A null result
					// therefore means no entries were configured or every value resolved to null,
					// and null values are skipped.
					if (dataValue != null && dataString == null) dataString = new StringBuffer("");
					if (dataValue instanceof String) {
						dataString.append(dataValue);
					} else if (dataValue instanceof SourceBean) {
						dataString.append(formatSourceBean((SourceBean)dataValue, writeToConfig, serviceRequestContext));
					} else if (dataValue != null) {
						// Values of any other type are reported but still appended in their
						// toString form.
						TracerSingleton.log("Spago", 3, "DelegateIfsService::readFormattedData: Tipo "+dataValue.getClass().getName()+" non implementato");
						EMFErrorHandler engErrorHandler = serviceRequestContext.getErrorHandler();
						engErrorHandler.addError(new EMFUserError("WARNING", "Tipo "+dataValue.getClass().getName()+" non implementato"));
						dataString.append(dataValue);
					}
				}
			}
		}
		// This warning is added once, and the null return tells writeTo to skip the file.
		if (dataString == null) {
			TracerSingleton.log("Spago", 3, "DelegateIfsService::readFormattedData: non ho trovato dati da leggere");
			EMFErrorHandler engErrorHandler = serviceRequestContext.getErrorHandler();
			engErrorHandler.addError(new EMFUserError("WARNING", "Non sono stati forniti dati da leggere: controllare la configurazione dei PARAMETER"));
		}
		return dataString;
	}
	
	
	private static StringBuffer formatSourceBean(SourceBean dataValue, SourceBean writeToConfig, RequestContextIFace serviceRequestContext) throws SourceBeanException {
		StringBuffer formattedValue = new StringBuffer("");
		// Looks up the FORMATTING parameter whose value is "formatoRecord". Only "CSV", in any
		// letter case, is formatted row by row.
		String formatting = getParameter((SourceBean) writeToConfig.getAttribute("FORMATTING"), "formatoRecord", serviceRequestContext);
		SourceBean row;
		int count = 0;
		if (formatting.equalsIgnoreCase("CSV")) {
			String separator = getParameter((SourceBean) writeToConfig.getAttribute("FORMATTING"), "separator", serviceRequestContext);
			List<SourceBean> rowList = dataValue.getAttributeAsList("ROW");
			if (rowList != null) {
				for (Iterator<SourceBean> iterator = rowList.iterator(); iterator.hasNext();) {
					row = iterator.next();
					if (row != null) {
						// Each attribute of the row is appended in the order it is stored. String
						// values are trimmed first, and the separator follows every value, the
						// last one included. For example, "A " and "B" with ";" give "A;B;"
						// followed by a newline, and a null value appears as "null".
						List<SourceBeanAttribute> attributes = row.getContainedAttributes();
						StringBuffer csvRow = new StringBuffer("");
						Object value;
						for (SourceBeanAttribute attr : attributes) {
							value = attr.getValue();
							if (value instanceof String) {
								value = ((String)value).trim();
							}
							csvRow.append(value);
							csvRow.append(separator);
						}
						formattedValue.append(csvRow);
						// Only non-null rows are counted.
						count++;
						formattedValue.append("\n");
					} else {
						TracerSingleton.log("Spago", 3, "DelegateIfsService::formatSourceBean: Attributo ROWS non contiene ROW");
						EMFErrorHandler engErrorHandler = serviceRequestContext.getErrorHandler();
						engErrorHandler.addError(new EMFUserError("WARNING", "Attributo ROWS non contiene ROW"));
					}
				}
				// ROW_COUNT accumulates the rows of every formatted SourceBean
				Object rowCount = serviceRequestContext.getServiceResponse().getAttribute("ROW_COUNT");
				if (rowCount != null) {
					// The earlier total is parsed from its string form. For example, a stored 3
					// plus 2 new rows gives 5. ROW_COUNT is updated only when ROW entries exist.
					count += Integer.parseInt(rowCount.toString());
				}
				serviceRequestContext.getServiceResponse().updAttribute("ROW_COUNT", Integer.valueOf(count));
			} else {
				TracerSingleton.log("Spago", 3, "DelegateIfsService::formatSourceBean: Attributo ROWS.ROW non trovato nel SourceBean di input");
				EMFErrorHandler engErrorHandler = serviceRequestContext.getErrorHandler();
				engErrorHandler.addError(new EMFUserError("WARNING", "Attributo ROWS.ROW non trovato nel SourceBean di input"));
			}			
		} else {
			TracerSingleton.log("Spago", 3, "DelegateIfsService::formatSourceBean: FORMATTING.TYPE "+formatting+" non implementato");
			EMFErrorHandler engErrorHandler = serviceRequestContext.getErrorHandler();
			engErrorHandler.addError(new EMFUserError("WARNING", "FORMATTING.TYPE "+formatting+" non implementato"));
			// With an unknown format the whole bean is written through its toString.
			formattedValue.append(dataValue.toString());
		}		
		return formattedValue;
	}
	
	/**
	 * Finds the PARAMETER child whose "value" attribute equals key, then resolves its VALUE in its
	 * SCOPE through ContextScooping. A missing entry or a null resolved value raises
	 * NullPointerException.
	 */
	private static String getParameter(SourceBean bean, String key, RequestContextIFace serviceRequestContext) throws SourceBeanException {
		SourceBean paramBean = (SourceBean) bean.getFilteredSourceBeanAttribute("PARAMETER", "value", key);
		Object dataValue = ContextScooping.getScopedParameter(serviceRequestContext.getRequestContainer(), serviceRequestContext.getResponseContainer(), (String) paramBean.getAttribute("VALUE"), (String) paramBean.getAttribute("SCOPE"), paramBean);
		return dataValue.toString();
	}

}
