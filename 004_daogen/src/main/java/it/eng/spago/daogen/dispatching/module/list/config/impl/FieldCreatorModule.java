/*
 * Builds the field list of a DAO from a table's log rows and records it in the database, checking
 * each field against a field dictionary. The service method reads its inputs from configured
 * parameters and runs three queries: log fields, field types and dictionary rows. SqlFieldCreator
 * turns them into SqlFieldType objects, and updateKey can then flag key fields. Each field is then
 * filled in from its matching dictionary row, or else from the default type row for its SQL type.
 * writeField inserts one row per field, and the names not found in the dictionary are reported as
 * a single warning.
 */
package it.eng.spago.daogen.dispatching.module.list.config.impl;

import it.eng.spago.base.SourceBean;
import it.eng.spago.dbaccess.SQLStatements;
import it.eng.spago.dbaccess.Utils;
import it.eng.spago.dbaccess.sql.DataConnection;
import it.eng.spago.dbaccess.sql.DataField;
import it.eng.spago.dispatching.module.AbstractModule;
import it.eng.spago.error.EMFErrorHandler;
import it.eng.spago.error.EMFInternalError;
import it.eng.spago.services.ServiceCatalog;
import it.eng.spago.services.ServiceInterface;
import it.eng.spago.tracing.TracerSingleton;
import it.eng.spago.util.ContextScooping;
import it.eng.spago.util.QueryExecutor;
import it.eng.spago.util.sqlField.SqlFieldCreator;
import it.eng.spago.util.sqlField.SqlFieldType;
import it.eng.spago.validation.EMFValidationError;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Crea i campi del DAO attraverso la tabella dei campi log 
 * controllando che esistano tutti sulla tabella del dizionario
 */
public class FieldCreatorModule extends AbstractModule {

	private static final long serialVersionUID = 1L;

	/**
	 * Each character listed here, the space included, is removed from the web field name built in
	 * the dictionary loop.
	 */
	private static final String _charsNotAllowed = ".,;:/!%&()?^=\u00ef\u00bf\u00bd[]+* ";

	/**
	 * Message code of the warning that lists the fields missing from the dictionary; the joined
	 * names are its only parameter.
	 */
	private static final String ERROR_DICTIONARY_FIELD = "10125";

	/**
	 * Servizio per effettuare la creazione dei capi partendo dalla tabella log
	 * controllando che esistano tutti sul dizionario
	 */
	public void service(SourceBean serviceRequest, SourceBean serviceResponse) throws Exception {
		try {

			// parametri inviati dal template
			String prefissoCampi = ((String) getParameter("prefissoCampi"));
			// Number of leading characters dropped from each field name before it is compared with
			// the dictionary. A null prefix gives 0, so whole names are compared: with prefix
			// "CL", field "CLNOME" is compared as "NOME".
			int dimensionePrefisso = 0;
			if (prefissoCampi != null)
				dimensionePrefisso = prefissoCampi.length();

			String poolName = (String) getParameter("poolConnessione");
			String fileFisico = (String) getParameter("fileFisico");
			String codAmbiente = (String) getParameter("codAmbiente");
			String libreria = (String) getParameter("LIBRERIA");

			String daoPool = (String) getConfig().getAttribute("pool");

			// recupero l'elenco dei campi dalla tab LOG
			SourceBean queryCampiLog = (SourceBean) getConfig().getAttribute("QUERIES.QUERY_CAMPI_LOG");
			SourceBean rigaLog = (SourceBean) QueryExecutor.executeQuery(getRequestContainer(), getResponseContainer(),
					daoPool, queryCampiLog, "SELECT");

			// recupero l'elenco dei type
			SourceBean queryTipoCampi = (SourceBean) getConfig().getAttribute("QUERIES.QUERY_TIPO_CAMPI");
			// The same type rows feed SqlFieldCreator, setTipoCampo and the default-type fallback
			// below.
			SourceBean typesList = getTypesList(queryTipoCampi);

			// recupero l'elenco dei campi dalla tabella del dizionario
			SourceBean queryDictionary = (SourceBean) getConfig().getAttribute("QUERIES.QUERY_DICTIONARY");
			SourceBean rigaDictionary = (SourceBean) QueryExecutor.executeQuery(getRequestContainer(),
					getResponseContainer(), daoPool, queryDictionary, "SELECT");

			// generazione dell'elenco dei campi
			SqlFieldCreator sqlFieldCreator = new SqlFieldCreator(poolName, fileFisico, libreria, rigaLog,
					prefissoCampi, typesList);
			List<SqlFieldType> fieldTypeList = sqlFieldCreator.getFieldTypeList(serviceRequest);

			// Ricerca della chiave
			updateKey(serviceRequest, fieldTypeList);

			// per ogni campo recupero dal dizionario le info ad esso associate
			String elencoCampiNonCorretti = "";
			for (SqlFieldType field : fieldTypeList) {
				boolean trovato = false;

				// The loop does not stop at the first match, so if several dictionary rows match a
				// field, the values of the last one win; every field scans every dictionary row.
				for (Iterator iterator = rigaDictionary.getAttributeAsList("ROW").iterator(); iterator.hasNext();) {
					SourceBean cd = (SourceBean) iterator.next();
					String dictionaryField = (String) cd.getAttribute("DICTIONARYFIELD");
					// The comparison ignores case and surrounding blanks; the first
					// dimensionePrefisso characters are dropped whatever they contain.
					if (field.getNomeCampo().substring(dimensionePrefisso).trim()
							.equalsIgnoreCase(dictionaryField.trim())) {
						// campo trovato
						trovato = true;
						String labelField = (String) cd.getAttribute("FIELDLANG01");
						String webField = (String) cd.getAttribute("WEBNAMEFIELD");
						// TIPOFIELD must come back as an Integer, because the cast is unchecked.
						int tipoCampo = ((Integer) cd.getAttribute("TIPOFIELD")).intValue();
						String useInInsert = (String) cd.getAttribute("USEININSERT");
						String useInUpdate = (String) cd.getAttribute("USEINUPDATE");
						field.setTipoCampo(typesList, tipoCampo);

						// Forbidden characters become '-' and then every '-' is deleted, including
						// hyphens already in the name: "Cod. Cliente" becomes "Cod--Cliente" and
						// then "CodCliente".
						for (int i = 0; i < _charsNotAllowed.length(); i++) {
							char carattere = _charsNotAllowed.charAt(i);
							webField = webField.replace(carattere, '-');
						}
						webField = webField.replaceAll("-", "");

						String templateWidget = (String) cd.getAttribute("TEMPLATEWIDGET");
						// setto il tipo di campo web
						field.setDescrizioneCampo(labelField.trim());
						field.setCampoWeb(webField.trim());
						field.setWidgetCampo(templateWidget.trim());
						field.setUseInInsert(useInInsert);
						field.setUseInUpdate(useInUpdate);
					}
				}
				// Fallback for a field with no dictionary row: it takes the type, insert/update
				// flags and widget of the type row marked as default for its SQL type.
				if (!trovato) {
					// campo non presente nel dizionario: si usa il type di default
					int fldType = field.getSqlType();
					for (Iterator iterator = typesList.getAttributeAsList("ROW").iterator(); iterator.hasNext();) {
						SourceBean singleType = (SourceBean) iterator.next();
						int sqlType = (Integer) singleType.getAttribute("CODSQLTYPE");
						String defType = (String) singleType.getAttribute("defaultType", "N");
						// defaultType counts as "N" when absent, so only rows flagged "Y" apply;
						// there is no break, so the last matching row wins.
						if (fldType == sqlType && defType.equalsIgnoreCase("Y")) {
							int tipoCampo = (Integer) singleType.getAttribute("CODTIPO");
							field.setTipoCampo(typesList, tipoCampo);
							String useInInsert = (String) singleType.getAttribute("USEININSERT");
							String useInUpdate = (String) singleType.getAttribute("USEINUPDATE");
							field.setUseInInsert(useInInsert);
							field.setUseInUpdate(useInUpdate);
							String templateWidget = (String) singleType.getAttribute("widgetTipo");
							field.setWidgetCampo(templateWidget.trim());
						}
					}
					// trovato is not changed by the fallback, so every field that reaches this
					// point is listed, even when a default type was applied to it.
					if (!trovato) {
						if (elencoCampiNonCorretti.length() > 0)
							elencoCampiNonCorretti = elencoCampiNonCorretti + ", ";
						elencoCampiNonCorretti = elencoCampiNonCorretti + field.getNomeCampo();
					}
				}
			}

			// scrive l'insieme dei campi recuperati sul db
			writeField(codAmbiente, fileFisico, fieldTypeList);

			// The warning is added after writeField, so the fields are stored even when some are
			// missing from the dictionary.
			if (elencoCampiNonCorretti.length() > 0) {
				String fieldName = "NONAME";
				EMFErrorHandler errorHandler = getErrorHandler();
				List errorParams = new ArrayList(1);
				errorParams.add(elencoCampiNonCorretti);
				errorHandler
						.addError(new EMFValidationError("WARNING", fieldName, ERROR_DICTIONARY_FIELD,
								errorParams));
			}
		} catch (Exception ex) {
			// Any failure in the service is logged and recorded in the error handler rather than
			// rethrown, so the caller learns of it only through the handler.
			TracerSingleton.log("Spago", 4,
					"FieldCreatorModule::service:", ex);
			// For an EMFInternalError the wrapped native exception is recorded instead of the
			// wrapper.
			getErrorHandler().addError(new EMFInternalError("ERROR", "Error on FieldCreatorModule",
					ex instanceof EMFInternalError ? ((EMFInternalError) ex).getNativeException() : ex));
		}
	}

	/**
	 * Aggiorna la chiave
	 */
	protected void updateKey(SourceBean serviceRequest, List<SqlFieldType> fieldTypeList) throws Exception {
		// Inizio Ricerca della chiave
		String indiceAggiornamento = (String) serviceRequest.getAttribute("indiceAggiornamento");
		String fileFisico = (String) serviceRequest.getAttribute("fileFisico");
		// Key fields are looked up only when an update index is given and it differs from the
		// physical file, compared without case; otherwise the key flags stay as SqlFieldCreator
		// set them.
		if (indiceAggiornamento != null && fileFisico != null && !indiceAggiornamento.equalsIgnoreCase(fileFisico)) {
			// e' stato inserito un file alternativo per la chiave
			ServiceInterface serviceSOA_KEYFLD = ServiceCatalog.getInstance().getService(this, "SOA_KEYFLD");
			SourceBean risposta = (SourceBean) serviceSOA_KEYFLD.invoke(this);
			String outKey = (String) risposta.getAttribute("KEYOUT");
			if (outKey != null) {
				// KEYOUT holds XML text; a field becomes a non-null key when one of its ROW
				// elements has a FIELDNAME equal to the field name.
				SourceBean keyBean = SourceBean.fromXMLString(outKey);
				for (SqlFieldType field : fieldTypeList) {
					String nomeCampo = field.getNomeCampo();
					if (keyBean.getFilteredSourceBeanAttribute("ROW", "FIELDNAME", nomeCampo) != null) {
						field.setCampoChiave(true);
						field.setCampoNull(false);
					}
				}
			}
		}
		// Fine Ricerca della chiave
	}

	/**
	 * interroga la tab dei type e li recupera
	 * 
	 * @param queryTipoCampi
	 * @throws Exception
	 */
	private SourceBean getTypesList(SourceBean queryTipoCampi) throws Exception {
		try {
			String pool = (String) getConfig().getAttribute("pool");
			return (SourceBean) QueryExecutor.executeQuery(getRequestContainer(), getResponseContainer(), pool,
					queryTipoCampi, "READ");
		} catch (Exception ex) {
			TracerSingleton.log("Spago", 4,
					"FieldCreatorModule::getTypesList - Errore durante il caricamento dei type.", ex);
			throw ex;
		}
	}

	/**
	 * recupera il valore del parametro configurato in QUERIES.PARAMETER
	 */
	private Object getParameter(String parName) throws Exception {
		// Takes the QUERIES.PARAMETER element whose NAME equals parName and resolves its value
		// through ContextScooping.
		return ContextScooping.getScopedParameter(this, (SourceBean) getConfig()
				.getFilteredSourceBeanAttribute("QUERIES.PARAMETER", "NAME", parName));
	}

	/**
	 * Scrive l'insieme dei campi recuperati sul db
	 * 
	 * @param codAmbiente
	 * @param fileFisico
	 * @param fieldTypeList
	 * @throws Exception
	 */
	protected void writeField(String codAmbiente, String fileFisico, List<SqlFieldType> fieldTypeList)
			throws Exception {
		DataConnection dataConnection = null;
		try {
			// One connection serves every insert in the loop and is released in the finally block
			// whatever happens.
			dataConnection = QueryExecutor.openConnection((String) getConfig().getAttribute("pool"), this._requestContainer);
			ArrayList<DataField> inputParameters = null;

			String statement = (String) getConfig().getAttribute("QUERIES.INSERT_CAMPI_TABELLA.statement");
			for (SqlFieldType sqlField : fieldTypeList) {
				// Null entries in the list are skipped rather than inserted.
				if (sqlField == null)
					continue;
				String useInInsert = sqlField.getUseInInsert();
				// A missing use-in-insert or use-in-update flag is stored as "Y".
				if(useInInsert == null) useInInsert = "Y";
				String useInUpdate = sqlField.getUseInUpdate();
				if(useInUpdate == null) useInUpdate = "Y";
				
				// A fresh parameter list is built for each field; its order must match the
				// placeholders of the INSERT_CAMPI_TABELLA statement.
				inputParameters = new ArrayList<DataField>();
				inputParameters.add(dataConnection.createDataField("", Types.VARCHAR, codAmbiente));
				inputParameters.add(dataConnection.createDataField("", Types.VARCHAR, fileFisico));
				inputParameters.add(dataConnection.createDataField("", Types.INTEGER, Integer.valueOf(sqlField
						.getProgressivoCampo())));
				inputParameters.add(dataConnection.createDataField("", Types.VARCHAR, sqlField.getDescrizioneCampo()));
				inputParameters.add(dataConnection.createDataField("", Types.VARCHAR, sqlField.getNomeCampo()));
				inputParameters.add(dataConnection.createDataField("", Types.VARCHAR, sqlField.getCampoWeb()));
				// A field with no widget is stored with the "Text" widget.
				inputParameters.add(dataConnection.createDataField("", Types.VARCHAR, sqlField.getWidgetCampo() == null ? "Text" : sqlField.getWidgetCampo()));
				inputParameters.add(dataConnection.createDataField("", Types.INTEGER, Integer.valueOf(sqlField
						.getLunghezzaCampo())));
				// A zero internal or external length falls back to the field length: length 10
				// with internal length 0 stores 10.
				inputParameters.add(dataConnection.createDataField("", Types.INTEGER, Integer.valueOf(sqlField
						.getInternalLength() == 0 ? sqlField.getLunghezzaCampo() : sqlField.getInternalLength())));
				inputParameters.add(dataConnection.createDataField("", Types.INTEGER, Integer.valueOf(sqlField
						.getExternalLength() == 0 ? sqlField.getLunghezzaCampo() : sqlField.getExternalLength())));
				inputParameters.add(dataConnection.createDataField("", Types.VARCHAR, sqlField.isCampoChiave() ? "Y"
						: "N"));
				inputParameters.add(dataConnection.createDataField("", Types.VARCHAR, sqlField.isCampoNull() ? "Y" : "N"));
				inputParameters.add(dataConnection.createDataField("", Types.INTEGER, Integer.valueOf(sqlField
						.getDecimaliCampo())));
				inputParameters.add(dataConnection.createDataField("", Types.INTEGER, Integer.valueOf(sqlField
						.getTipoCampo())));
				// This value is always the opposite of the nullable flag added two parameters
				// earlier.
				inputParameters.add(dataConnection.createDataField("", Types.VARCHAR, sqlField.isCampoNull() ? "N" : "Y"));
				
				inputParameters.add(dataConnection.createDataField("", Types.VARCHAR, useInInsert));
				inputParameters.add(dataConnection.createDataField("", Types.VARCHAR, useInUpdate));
				QueryExecutor.executeStatement(dataConnection, SQLStatements.getStatement(statement),
						"INSERT", inputParameters);
			}
		} catch (EMFInternalError ex) {
			// Only EMFInternalError is logged here; other exceptions pass through without logging,
			// but the connection is still released.
			TracerSingleton.log("Spago", 4,
					"FieldCreatorModule::writeField:", ex);
			throw ex;
		} finally {
			Utils.releaseResources(dataConnection, null, null);
		}

	}
}
