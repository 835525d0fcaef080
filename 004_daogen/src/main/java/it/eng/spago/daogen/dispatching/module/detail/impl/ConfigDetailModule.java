/*
 * Builds the XML fragments that describe a generated detail module from field metadata read
 * through queries in the module configuration, and stores them as attributes of the service
 * request before handing it to the inherited service. Fragments are produced only when the request
 * has no SortAction and does carry FileFisico. Three sources feed them in order: the table's own
 * field rows, the decoded fields of related tables, and sub-relation fields for each relation
 * flagged "S". After the inherited service runs, a ROW bean in the response is replaced by
 * convertModuleConfiguration, which serializes parts of an existing module configuration back into
 * the same attribute names. The private query helpers all run a named query from the config with
 * its shared "pool" value, and getDaoInfo calls static methods on a DAO class by reflection.
 */
package it.eng.spago.daogen.dispatching.module.detail.impl;

import it.eng.spago.base.SourceBean;
import it.eng.spago.base.SourceBeanException;
import it.eng.spago.configuration.ConfigSingleton;
import it.eng.spago.error.EMFUserError;
import it.eng.spago.tracing.TracerSingleton;
import it.eng.spago.util.QueryExecutor;

import java.util.Iterator;
import java.util.List;

/**
 * Extends the default detail module and fills in the request attributes that the inherited service
 * reads.
 */
public class ConfigDetailModule extends DefaultConfigDetailModule {

	private static final long serialVersionUID = 3341619347919364433L;

	/**
	 * Placeholder tokens that replaceToken fills with per-field values in each widget template
	 * read from disk.
	 */
	private static final String TPL_WIDGET_NAME = "<?Name?>";
	private static final String TPL_WIDGET_SIZE = "<?FieldSize?>";
	private static final String TPL_WIDGET_LABEL = "<?FieldLabel?>";
	private static final String TPL_WIDGET_DECORATOR = "<?FieldDecorator?>";
	private static final String TPL_WIDGET_TEMPLATE = "<?template?>";
	private static final String TPL_WIDGET_ONKEYPRESS = "<?FieldOnKeyPress?>";
	private static final String TPL_WIDGET_ONKEYUP = "<?FieldOnKeyUp?>";
	private static final String TPL_WIDGET_MAXLENGTH = "<?FieldMaxLength?>";
	private static final String TPL_WIDGET_INSERT_SELECTMODULE = "<?FieldInsertSelectModule?>";
	private static final String TPL_WIDGET_UPDATE_SELECTMODULE = "<?FieldUpdateSelectModule?>";
	private static final String TPL_WIDGET_LOOKUPACTION = "<?FieldLookupAction?>";
	private static final String TPL_WIDGET_INSERT_TEXTAREAROWS = "<?TextAreaInsertRows?>";
	private static final String TPL_WIDGET_UPDATE_TEXTAREAROWS = "<?TextAreaUpdateRows?>";
	private static final String TPL_WIDGET_INSERT_TEXTAREACOLS = "<?TextAreaInsertCols?>";
	private static final String TPL_WIDGET_UPDATE_TEXTAREACOLS = "<?TextAreaUpdateCols?>";
	private static final String TPL_WIDGET_INSERT_READONLY = "<?FieldInsertReadOnly?>";
	private static final String TPL_WIDGET_UPDATE_READONLY = "<?FieldUpdateReadOnly?>";
	private static final String TPL_WIDGET_INSERT_MANDATORY = "<?FieldInsertMandatory?>";
	private static final String TPL_WIDGET_UPDATE_MANDATORY = "<?FieldUpdateMandatory?>";
	private static final String TPL_WIDGET_INSERT_VISIBLE = "<?FieldInsertVisible?>";
	private static final String TPL_WIDGET_UPDATE_VISIBLE = "<?FieldUpdateVisible?>";
	private static final String TPL_WIDGET_LOOKUPALIASNAME = "<?LookupAliasName?>";
	private static final String TPL_WIDGET_ID = "<?ID?>";

	/**
	 * Request attributes must be fully set before super.service runs, and the response ROW is
	 * converted only after it returns, so the order of the three stages below matters.
	 */
	@Override
	public void service(SourceBean serviceRequest, SourceBean serviceResponse) throws Exception {

		// Recupera le informazioni sul Modulo di Elenco
		String moduleName = (String) serviceRequest.getAttribute("Name");
		// Derives the detail module name from the list module name by replacing the first "Lista"
		// with "Dettaglio". For example "ClientiLista" becomes "ClientiDettaglio", which is stored
		// as NameDett.
		if (moduleName != null && moduleName != "") {
			moduleName = moduleName.replaceFirst("Lista", "Dettaglio");
			serviceRequest.updAttribute("NameDett", moduleName);
		}

		String sortAction = (String) serviceRequest.getAttribute("SortAction");
		String fileFisico = (String) serviceRequest.getAttribute("FileFisico");

		SourceBean templateList = getTemplateList();
		// A request that already has SortAction skips generation entirely. Otherwise sortAction is
		// reset to "" below and reused to accumulate SORT_ACTION elements.
		if (sortAction == null) {
			// Inizializza le stringhe di supporto
			if (fileFisico != null) {
				String fileFisicoRelazionato = "";
				String lastFileFisicoRelazionato = "";
				int contaTabella = 0;
				// The page name stays a literal placeholder token and is written as is into both
				// PAGE caption parameters.
				String pageName = "<?PAGE_NAME?>";

				int fieldNumber = 0;
				String filterParameters = "";
				// The ORDER_BY element is opened here, gets key field names appended in the loop,
				// and is closed after the loop ends.
				String orderBy = "<ORDER_BY sql=\"";
				String parametriDelete = "";

				String elencoColonne = "";

				String parametriSelectCaption = "";
				String parametriDeleteCaption = "";
				String parametriDettaglio = "";
				String parametriInsert = "";
				String parametriUpdate = "";
				String elencoFields = "";
				String elencoFilters = "";
				String returnValues = "";

				// Becomes true once any non-key field is added to the update parameters. It
				// decides whether the select caption gets an empty CONDITION prefix.
				boolean okSelectCaption = false;

				sortAction = "";
				// Both caption parameter lists start with the same PAGE parameter, and key fields
				// are appended to them later.
				parametriSelectCaption = "<PARAMETER name=\"PAGE\" type=\"ABSOLUTE\" value=\"" + pageName.trim()
						+ "\" scope=\"\" />\n";
				parametriDeleteCaption = "<PARAMETER name=\"PAGE\" type=\"ABSOLUTE\" value=\"" + pageName.trim()
						+ "\" scope=\"\" />\n";

				// seleziona i dati di configurazione
				String pool = (String) getConfig().getAttribute("pool");
				SourceBean fieldsQuery = (SourceBean) getConfig().getAttribute("QUERIES.FIELDS_QUERY");
				// Each ROW of this result describes one field of the table and drives every
				// accumulator in the loop below.
				SourceBean selectedFieldsBean = (SourceBean) QueryExecutor.executeQuery(getRequestContainer(),
						getResponseContainer(), pool, fieldsQuery, "SELECT");

				// Declared outside the loop, so after the loop it holds the prefix of the last
				// field row, or "" if there were no rows. The decoding and sub-relation fields
				// below reuse that value.
				String prefissoCampi = "";

				// idCode numbers the widgets in ElencoFields and keeps counting through the
				// decoded fields. idFilters numbers filter widgets on its own sequence.
				int idCode = 0;
				int idFilters = 0;

				List listaFields = selectedFieldsBean.getAttributeAsList("ROW");

				Iterator iterFields = listaFields.iterator();
				while (iterFields.hasNext()) {

					SourceBean row = (SourceBean) iterFields.next();

					prefissoCampi = (String) row.getAttribute("PREFISSOCAMPI");
					// A non-blank prefix is trimmed and joined with "_". For example " CLI " and
					// CAMPOWEB "NOME" give the web name "CLI_NOME".
					if (prefissoCampi != null && prefissoCampi.trim().length() > 0) {
						prefissoCampi = prefissoCampi.trim() + "_";
					} else {
						prefissoCampi = "";
					}
					String descrizioneCampo = (String) row.getAttribute("DESCRIZIONECAMPO");
					String webName = (String) row.getAttribute("CAMPOWEB");
					webName = prefissoCampi + webName;

					String campoChiave = (String) row.getAttribute("CAMPOCHIAVE");
					// The sort action name is built from the prefixed web name, e.g.
					// "sortByCLI_NOME".
					String azioneSort = "sortBy" + webName;
					String decoratorType = (String) row.getAttribute("DECORATORTYPE");
					String campoNull = (String) row.getAttribute("CAMPONULL");
					String useInInsert = (String) row.getAttribute("USEININSERT");
					String useInUpdate = (String) row.getAttribute("USEINUPDATE");
					String mandatorio = (String) row.getAttribute("MANDATORIO");
					// Both flags start at FALSE. A key field raises both, and CAMPONULL "N" or
					// MANDATORIO "Y" raises mandatory.
					String mandatory = "FALSE";
					String readOnlyForUpdate = "FALSE";
					String fieldVisible = (String) row.getAttribute("FIELDVISIBLE");
					
					String validator = ((String) row.getAttribute("VALIDATOR")).trim().toUpperCase();
					// A non-empty validator makes the insert, update and detail parameters read
					// the value from TYPED_SERVICE_REQUEST instead of the plain request.
					String typedService = "";
					if (validator != null && validator.length() > 0)
						typedService = "TYPED_SERVICE_REQUEST.";

					// Called for every row. getFilterParameter itself returns "" for fields whose
					// FIELDVISIBLE is set to anything but "Y".
					filterParameters += getFilterParameter(row, fieldVisible);
					// Se non c'è un valore definito per FIELDVISIBLE, il campo si considera sempre visibile
					if (fieldVisible == null || fieldVisible.equalsIgnoreCase("Y")) {
						// Only visible fields get a sort action and a list column. A missing
						// FIELDVISIBLE counts as visible.
						sortAction += "<SORT_ACTION name=\"" + azioneSort.trim() + "\" sql=\"" + webName.trim() + "\" />\n";
						elencoColonne += "<COLUMN name=\"" + webName.trim() + "\" type=\"FIELD\" sortaction=\""
								+ azioneSort.trim() + "\" decorator=\"" + decoratorType.trim() + "\"/>\n";
					}

					// Se non c'è un valore definito per useininsert o useinupdate, si considera che si usa sempre in
					// insert e update
					if (useInInsert == null || useInInsert.length() == 0 || useInInsert.equalsIgnoreCase("Y")) {
						// Insert takes every field, keys included, unless USEININSERT is
						// explicitly set to something other than "Y".
						parametriInsert += "<PARAMETER type=\"RELATIVE\" value=\"" + typedService + webName.trim()
								+ "\" scope=\"SERVICE_REQUEST\" />\n";
					}

					// Every field, visible or not, is returned as a LOCAL parameter of the same
					// name.
					returnValues += "<PARAMETER name=\"" + webName.trim() + "\" type=\"RELATIVE\" value=\""
							+ webName.trim() + "\" scope=\"LOCAL\" />\n";

					// Key fields feed the delete parameters, both captions, the detail parameters
					// and ORDER BY. They are kept out of the update list here, but are appended to
					// its end later through parametriDettaglio.
					if (campoChiave.equalsIgnoreCase("Y")) {
						parametriDelete += "<PARAMETER type=\"RELATIVE\" value=\"" + webName.trim()
								+ "\" scope=\"SERVICE_REQUEST\" />\n";
						parametriDeleteCaption += "<PARAMETER name=\"" + webName.trim()
								+ "\" type=\"RELATIVE\" value=\"" + webName.trim() + "\" scope=\"LOCAL\" />\n";
						parametriSelectCaption += "<PARAMETER name=\"" + webName.trim()
								+ "\" type=\"RELATIVE\" value=\"" + webName.trim() + "\" scope=\"LOCAL\" />\n";
						parametriDettaglio += "<PARAMETER type=\"RELATIVE\" value=\"" + typedService
								+ webName.trim() + "\" scope=\"SERVICE_REQUEST\" />\n";
						mandatory = "TRUE";
						readOnlyForUpdate = "TRUE";

						// Aggiungi il campo nell'ORDER_BY per le query di
						// SELECT
						// (sono tutti campi di chiave)
						fieldNumber++;
						// Commas go between key names only. Keys A and B give sql="A,B".
						if (fieldNumber > 1)
							orderBy += ",";
						orderBy += webName.trim();

					} else {
						// A non-key field enters the update parameters unless USEINUPDATE is
						// explicitly set to something other than "Y".
						if (useInUpdate == null || useInUpdate.length() == 0 || useInUpdate.equalsIgnoreCase("Y")) {
							parametriUpdate += "<PARAMETER type=\"RELATIVE\" value=\"" + typedService + webName.trim()
									+ "\" scope=\"SERVICE_REQUEST\" />\n";
							
							okSelectCaption = true;							
						}
					}

					// A column that does not allow nulls becomes mandatory even if it is not a
					// key.
					if (campoNull.equalsIgnoreCase("N"))
						mandatory = "TRUE";

					// nel caso in cui il campo sia mandatorio lo forza anche
					// per la update
					if (mandatorio != null && mandatorio.equalsIgnoreCase("Y")) {
						mandatory = "TRUE";
					}

					String widgetCampo = (String) row.getAttribute("WIDGETCAMPO");
					// The whole template list is scanned for every field. Each template whose
					// trimmed CODTEMPLATE matches WIDGETCAMPO, ignoring case, adds a field widget
					// and a filter widget.
					Iterator iterTemplate = templateList.getAttributeAsList("ROW").iterator();
					while (iterTemplate.hasNext()) {
						SourceBean tplWidget = (SourceBean) iterTemplate.next();
						String codTemplate = (String) tplWidget.getAttribute("CODTEMPLATE");
						codTemplate = codTemplate.trim();

						if (codTemplate.equalsIgnoreCase(widgetCampo.trim())) {
							// recupera il template del widget
							String refTemplate = (String) tplWidget.getAttribute("REFTEMPLATE");
							// LUNGHEZZAOUTPUT supplies both the widget size and its max length
							// through toString.
							Object lunghezzaCampo = row.getAttribute("LUNGHEZZAOUTPUT");

							// carica il file template
							StringBuffer widgetTemplate = readTemplateFile(refTemplate);
							// If readTemplateFile yields null, no field widget is added and idCode
							// is not advanced for this template.
							if (widgetTemplate != null) {
								// TASK - carica le informazioni relative al
								// widget ed al
								// suo template

								// inizializza il codice campo
								// start - inserire qui una funzione per il
								// calcolo
								// dell'id
								idCode++;
								// end - inserire qui una funzione per il calcolo
								// dell'id
								String visibleInsert = "TRUE";
								// Visibility is resolved per mode. For example FIELDVISIBLE "Y",
								// USEININSERT "N" and USEINUPDATE absent give insert FALSE and
								// update TRUE.
								String visibleUpdate = "TRUE";
								if (fieldVisible != null && fieldVisible.equalsIgnoreCase("N")) {
									visibleInsert = "FALSE";
									visibleUpdate = "FALSE";
								}
								if (useInInsert != null && useInInsert.equalsIgnoreCase("N")) {
									visibleInsert = "FALSE";
								}
								if (useInUpdate != null && useInUpdate.equalsIgnoreCase("N")) {
									visibleUpdate = "FALSE";
								}

								// Each token is replaced with its value in the buffer, so the
								// finished text no longer carries the placeholders listed in the
								// constants.
								replaceToken(widgetTemplate, TPL_WIDGET_NAME, webName.trim());
								replaceToken(widgetTemplate, TPL_WIDGET_SIZE, lunghezzaCampo.toString());
								replaceToken(widgetTemplate, TPL_WIDGET_LABEL, descrizioneCampo.trim());
								replaceToken(widgetTemplate, TPL_WIDGET_DECORATOR, decoratorType.trim());
								replaceToken(widgetTemplate, TPL_WIDGET_TEMPLATE, widgetCampo.trim());

								replaceToken(widgetTemplate, TPL_WIDGET_ONKEYPRESS, "");
								replaceToken(widgetTemplate, TPL_WIDGET_ONKEYUP, "");
								replaceToken(widgetTemplate, TPL_WIDGET_MAXLENGTH, lunghezzaCampo.toString());
								replaceToken(widgetTemplate, TPL_WIDGET_INSERT_SELECTMODULE, "");
								replaceToken(widgetTemplate, TPL_WIDGET_UPDATE_SELECTMODULE, "");
								replaceToken(widgetTemplate, TPL_WIDGET_LOOKUPACTION, "");

								// Valori di TextAreaRows e Cols di default
								// (TODO:
								// impostare
								// i valori in base a template/decorator).
								// Valori
								// relativi al tag <TEXTAREA>
								replaceToken(widgetTemplate, TPL_WIDGET_INSERT_TEXTAREAROWS, "5");
								// Text areas always get 5 rows and 80 columns, in both insert and
								// update.
								replaceToken(widgetTemplate, TPL_WIDGET_UPDATE_TEXTAREAROWS, "5");
								replaceToken(widgetTemplate, TPL_WIDGET_INSERT_TEXTAREACOLS, "80");
								replaceToken(widgetTemplate, TPL_WIDGET_UPDATE_TEXTAREACOLS, "80");

								replaceToken(widgetTemplate, TPL_WIDGET_INSERT_READONLY, "FALSE"); // Solitamente
																									// il
																									// campo
																									// in
																									// insert
																									// e'
																									// scrivibile
								replaceToken(widgetTemplate, TPL_WIDGET_UPDATE_READONLY, readOnlyForUpdate);
								// Insert and update share one mandatory value, so a field required
								// for insert is also required for update.
								replaceToken(widgetTemplate, TPL_WIDGET_INSERT_MANDATORY, mandatory);
								replaceToken(widgetTemplate, TPL_WIDGET_UPDATE_MANDATORY, mandatory);
								replaceToken(widgetTemplate, TPL_WIDGET_INSERT_VISIBLE, visibleInsert);
								replaceToken(widgetTemplate, TPL_WIDGET_UPDATE_VISIBLE, visibleUpdate);

								replaceToken(widgetTemplate, TPL_WIDGET_LOOKUPALIASNAME, "");
								// The widget id is the running idCode, turned into text.
								replaceToken(widgetTemplate, TPL_WIDGET_ID, new StringBuilder().append(idCode).toString());

								elencoFields += widgetTemplate.toString();
							}
							// The template is read again and filled a second time to build the
							// filter widget for the same field.
							refTemplate = (String) tplWidget.getAttribute("REFTEMPLATE");
							lunghezzaCampo = row.getAttribute("LUNGHEZZAOUTPUT");
							widgetTemplate = readTemplateFile(refTemplate);
							// Visibility and mandatory flags are resolved exactly as for the field
							// widget, so the filter widget shows the same per-mode state.
							if (widgetTemplate != null) {
								// TASK - carica le informazioni relative al
								// widget ed al
								// suo template

								// inizializza il codice campo
								// start - inserire qui una funzione per il
								// calcolo
								// dell'id
								idFilters++;
								// end - inserire qui una funzione per il calcolo
								// dell'id
								String visibleInsert = "TRUE";
								String visibleUpdate = "TRUE";
								if (fieldVisible != null && fieldVisible.equalsIgnoreCase("N")) {
									visibleInsert = "FALSE";
									visibleUpdate = "FALSE";
								}
								if (useInInsert != null && useInInsert.equalsIgnoreCase("N")) {
									visibleInsert = "FALSE";
								}
								if (useInUpdate != null && useInUpdate.equalsIgnoreCase("N")) {
									visibleUpdate = "FALSE";
								}

								// The filter widget name is the web name with "FILTER_" in front,
								// e.g. "FILTER_CLI_NOME". This matches the value that
								// getFilterParameter binds.
								replaceToken(widgetTemplate, TPL_WIDGET_NAME, ("FILTER_" + webName.trim()));
								replaceToken(widgetTemplate, TPL_WIDGET_SIZE, lunghezzaCampo.toString());
								replaceToken(widgetTemplate, TPL_WIDGET_LABEL, descrizioneCampo.trim());
								replaceToken(widgetTemplate, TPL_WIDGET_DECORATOR, decoratorType.trim());
								replaceToken(widgetTemplate, TPL_WIDGET_TEMPLATE, widgetCampo.trim());

								replaceToken(widgetTemplate, TPL_WIDGET_ONKEYPRESS, "");
								replaceToken(widgetTemplate, TPL_WIDGET_ONKEYUP, "");
								replaceToken(widgetTemplate, TPL_WIDGET_MAXLENGTH, lunghezzaCampo.toString());
								replaceToken(widgetTemplate, TPL_WIDGET_INSERT_SELECTMODULE, "");
								replaceToken(widgetTemplate, TPL_WIDGET_UPDATE_SELECTMODULE, "");
								replaceToken(widgetTemplate, TPL_WIDGET_LOOKUPACTION, "");

								// Valori di TextAreaRows e Cols di default
								// (TODO:
								// impostare i
								// valori in base a template/decorator). Valori
								// relativi al
								// tag <TEXTAREA>
								replaceToken(widgetTemplate, TPL_WIDGET_INSERT_TEXTAREAROWS, "5");
								replaceToken(widgetTemplate, TPL_WIDGET_UPDATE_TEXTAREAROWS, "5");
								replaceToken(widgetTemplate, TPL_WIDGET_INSERT_TEXTAREACOLS, "80");
								replaceToken(widgetTemplate, TPL_WIDGET_UPDATE_TEXTAREACOLS, "80");

								replaceToken(widgetTemplate, TPL_WIDGET_INSERT_READONLY, "FALSE"); // Solitamente il
																									// campo in insert
																									// e' scrivibile
								replaceToken(widgetTemplate, TPL_WIDGET_UPDATE_READONLY, readOnlyForUpdate);
								replaceToken(widgetTemplate, TPL_WIDGET_INSERT_MANDATORY, mandatory);
								replaceToken(widgetTemplate, TPL_WIDGET_UPDATE_MANDATORY, mandatory);
								replaceToken(widgetTemplate, TPL_WIDGET_INSERT_VISIBLE, visibleInsert);
								replaceToken(widgetTemplate, TPL_WIDGET_UPDATE_VISIBLE, visibleUpdate);

								replaceToken(widgetTemplate, TPL_WIDGET_LOOKUPALIASNAME, "");
								// Filter widgets are numbered with idFilters, so their ids are
								// independent of the field widget ids.
								replaceToken(widgetTemplate, TPL_WIDGET_ID,
										new StringBuilder().append(idFilters).toString());

								elencoFilters += widgetTemplate.toString();

								// Each filter widget is followed by a hidden, read-only SELECT_
								// field with the same web name.
								elencoFilters += "<FIELD name=\"SELECT_" + webName.trim()
										+ "\" widget=\"TEXT\" template=\"Text\">\n";
								elencoFilters += "  <INSERT is_readonly=\"TRUE\" is_visible=\"FALSE\" />\n";
								elencoFilters += "</FIELD>\n";

							}
						}
					}

				}

				// Closes the ORDER_BY element. With no key fields the result is an empty sql
				// attribute.
				orderBy += "\" />\n";

				// Decoded fields come from related tables. Each one becomes a plain editable TEXT
				// field, a column, a return value, a sort action and a LIKE filter.
				SourceBean campiDecodifica = getDecodingFields();

				// contaTabella starts at 1 and rises whenever NOMERELAZIONE differs from the
				// previous row's value, ignoring case. The " " sentinel makes the first row count
				// as a change.
				contaTabella = 1;
				lastFileFisicoRelazionato = " ";
				for (Iterator decodeIterator = campiDecodifica.getAttributeAsList("ROW").iterator(); decodeIterator
						.hasNext();) {
					SourceBean campo = (SourceBean) decodeIterator.next();
					fileFisicoRelazionato = (String) campo.getAttribute("NOMERELAZIONE");
					if (lastFileFisicoRelazionato.equalsIgnoreCase(fileFisicoRelazionato) == false) {
						contaTabella++;
						lastFileFisicoRelazionato = new String(fileFisicoRelazionato);
					}
					String nomeCampoTabella = (String) campo.getAttribute("NOMECAMPO");
					String nomeCampoWeb = (String) campo.getAttribute("NOMECAMPOWEB");
					// Uses the prefix left over from the last main field row.
					nomeCampoWeb = prefissoCampi + nomeCampoWeb;

					String nomeRelazione = (String) campo.getAttribute("NOMERELAZIONE");
					// StringBuilder.append turns a missing LUNGHEZZACAMPO or EXTERNALLENGTH into
					// the text "null".
					String lunghezzaMax = new StringBuilder().append(campo.getAttribute("LUNGHEZZACAMPO")).toString();
					String lunghezzaExt = new StringBuilder().append(campo.getAttribute("EXTERNALLENGTH")).toString();

					// Costruzione del campo
					// start - inserire qui una funzione per il calcolo
					// dell'id
					idCode++;
					// end - inserire qui una funzione per il calcolo dell'id
					elencoFields += "<FIELD id=\"" + idCode + "\" name=\"" + nomeRelazione.trim() + "_"
							+ nomeCampoWeb.trim() + "\" widget=\"TEXT\" SIZE=\"" + lunghezzaExt.trim()
							+ "\" MAXLENGTH=\"" + lunghezzaMax.trim() + "\" template=\"Text\">\n";
					// Decoded fields are always writable and visible in both insert and update,
					// with no mandatory flag.
					elencoFields += "  <INSERT is_readonly=\"FALSE\" is_visible=\"TRUE\" />\n";
					elencoFields += "  <UPDATE is_readonly=\"FALSE\" is_visible=\"TRUE\" />\n";
					elencoFields += "</FIELD>\n";

					// Costruzione elenco colonne
					elencoColonne += "<COLUMN name=\"" + nomeRelazione.trim() + "_" + nomeCampoWeb.trim()
							+ "\" type=\"FIELD\" sortaction=\"sortBy" + nomeRelazione.trim() + "_" + nomeCampoWeb.trim()
							+ "\"/>\n";

					// Costruzione parametri di ritorno
					returnValues += "<PARAMETER name=\"" + nomeRelazione.trim() + "_" + nomeCampoWeb.trim()
							+ "\" type=\"RELATIVE\" value=\"" + nomeRelazione.trim() + "_" + nomeCampoWeb.trim()
							+ "\" scope=\"LOCAL\" />\n";

					// Costruzione azioni di ordinamento
					sortAction += "<SORT_ACTION name=\"sortBy" + nomeRelazione.trim() + "_" + nomeCampoWeb.trim()
							+ "\" sql=\"" + nomeRelazione.trim() + "_" + nomeCampoWeb.trim() + "\" />\n";

					// Costruzione parametri filtro
					filterParameters += "<FILTER_PARAMETER type=\"RELATIVE\" scope=\"SERVICE_REQUEST\" uppercase=\"true\" value=\"FILTER_"
							+ nomeRelazione.trim() + "_" + nomeCampoWeb.trim() + "\" sql=\"UPPER(T"
							+ nomeRelazione.trim() + "." + nomeCampoTabella.trim() + ") LIKE ?\"/>\n";
				}

				// Only relations whose trimmed FLAGIMPORTARELAZIONI equals "S", ignoring case,
				// pull in sub-relation fields. Other rows contribute nothing.
				SourceBean campiRelazioni = getRelationsFields();
				for (Iterator relationIterator = campiRelazioni.getAttributeAsList("ROW").iterator(); relationIterator
						.hasNext();) {
					SourceBean relazione = (SourceBean) relationIterator.next();
					String sottoRelazioni = (String) relazione.getAttribute("FLAGIMPORTARELAZIONI");
					if (sottoRelazioni != null)
						sottoRelazioni = sottoRelazioni.trim();

					// CODAMBIENTERELAZIONATO and FILEFISICORELAZIONATO are trimmed without a null
					// check, for every relation row.
					String codAmbiente = ((String) relazione.getAttribute("CODAMBIENTERELAZIONATO")).trim();
					String fileFisicoRel = ((String) relazione.getAttribute("FILEFISICORELAZIONATO")).trim();

					if (sottoRelazioni != null && sottoRelazioni.equalsIgnoreCase("S")) {
						// Recupera anche i campi dell'ultimo livello di relazione
						serviceRequest.updAttribute("SUBAMBIENTE", codAmbiente);
						serviceRequest.updAttribute("FILEREL", fileFisicoRel);

						SourceBean campiDecodificaSub = getDecodingSubFields();
						// The counter and sentinel are reset for each flagged relation, the same
						// way as for the decoding fields.
						contaTabella = 1;
						lastFileFisicoRelazionato = " ";
						// Sub-relation fields are turned into the same five fragments as the
						// decoding fields, with ids continuing from idCode.
						for (Iterator decodeIterator = campiDecodificaSub.getAttributeAsList("ROW")
								.iterator(); decodeIterator.hasNext();) {
							SourceBean campo = (SourceBean) decodeIterator.next();
							fileFisicoRelazionato = (String) campo.getAttribute("NOMERELAZIONE");
							if (lastFileFisicoRelazionato.equalsIgnoreCase(fileFisicoRelazionato) == false) {
								contaTabella++;
								lastFileFisicoRelazionato = new String(fileFisicoRelazionato);
							}
							String nomeCampoTabella = (String) campo.getAttribute("NOMECAMPO");
							String nomeCampoWeb = (String) campo.getAttribute("NOMECAMPOWEB");
							nomeCampoWeb = prefissoCampi + nomeCampoWeb;

							String nomeRelazione = (String) campo.getAttribute("NOMERELAZIONE");
							String lunghezzaMax = new StringBuilder().append(campo.getAttribute("LUNGHEZZACAMPO"))
									.toString();
							String lunghezzaExt = new StringBuilder().append(campo.getAttribute("EXTERNALLENGTH"))
									.toString();

							// Costruzione del campo
							// start - inserire qui una funzione per il calcolo
							// dell'id
							idCode++;
							// end - inserire qui una funzione per il calcolo
							// dell'id
							elencoFields += "<FIELD id=\"" + idCode + "\" name=\"" + nomeRelazione.trim() + "_"
									+ nomeCampoWeb.trim() + "\" widget=\"TEXT\" SIZE=\"" + lunghezzaExt.trim()
									+ "\" MAXLENGTH=\"" + lunghezzaMax.trim() + "\" template=\"Text\">\n";
							elencoFields += "  <INSERT is_readonly=\"FALSE\" is_visible=\"TRUE\" />\n";
							elencoFields += "  <UPDATE is_readonly=\"FALSE\" is_visible=\"TRUE\" />\n";
							elencoFields += "</FIELD>\n";

							// Costruzione elenco colonne
							elencoColonne += "<COLUMN name=\"" + nomeRelazione.trim() + "_" + nomeCampoWeb.trim()
									+ "\" type=\"FIELD\" sortaction=\"sortBy" + nomeRelazione.trim() + "_"
									+ nomeCampoWeb.trim() + "\"/>\n";

							// Costruzione parametri di ritorno
							returnValues += "<PARAMETER name=\"" + nomeRelazione.trim() + "_" + nomeCampoWeb.trim()
									+ "\" type=\"RELATIVE\" value=\"" + nomeRelazione.trim() + "_" + nomeCampoWeb.trim()
									+ "\" scope=\"LOCAL\" />\n";

							// Costruzione azioni di ordinamento
							sortAction += "<SORT_ACTION name=\"sortBy" + nomeRelazione.trim() + "_" + nomeCampoWeb.trim()
									+ "\" sql=\"" + nomeRelazione.trim() + "_" + nomeCampoWeb.trim() + "\" />\n";

							// Costruzione parametri filtro
							filterParameters += "<FILTER_PARAMETER type=\"RELATIVE\" scope=\"SERVICE_REQUEST\" uppercase=\"true\" value=\"FILTER_"
									+ nomeRelazione.trim() + "_" + nomeCampoWeb.trim() + "\" sql=\"UPPER(T"
									+ nomeRelazione.trim() + "." + nomeCampoTabella.trim() + ") LIKE ?\"/>\n";
						}
					}
				}

				// Key parameters go after all non-key update parameters. For non-key A and key K
				// the order is A, K.
				parametriUpdate += parametriDettaglio;

				// Assegnazione al SourceBean di richiesta dei valori letti dal
				// database.
				serviceRequest.setAttribute("FilterParameters", filterParameters);
				serviceRequest.setAttribute("SortAction", sortAction);
				serviceRequest.setAttribute("OrderBy", orderBy);

				serviceRequest.setAttribute("ParametriDelete", parametriDelete);

				serviceRequest.setAttribute("elencoColonne", elencoColonne);

				// Senza campi aggiornabili la select caption viene preceduta da una condizione vuota
				if(!okSelectCaption) 
				parametriSelectCaption = "<CONDITION>" + "\n" +
					"     <PARAMETER />" + "\n" +
					"</CONDITION>" + "\n"
					+ parametriSelectCaption;

				// When no field is updatable, the caption stored here starts with an empty
				// CONDITION block followed by the PAGE and key parameters.
				serviceRequest.setAttribute("ParametriSelectCaption", parametriSelectCaption);			
				serviceRequest.setAttribute("ParametriDeleteCaption", parametriDeleteCaption);
			

				serviceRequest.setAttribute("ParametriDettaglio", parametriDettaglio);
				serviceRequest.setAttribute("ParametriInsert", parametriInsert);
				serviceRequest.setAttribute("ParametriUpdate", parametriUpdate);

				serviceRequest.setAttribute("ElencoFields", elencoFields);
				serviceRequest.setAttribute("ElencoFilters", elencoFilters);
				serviceRequest.setAttribute("ReturnValues", returnValues);

				// The module title is the physical file name after "Module for ".
				serviceRequest.setAttribute("TitoloModulo", "Module for " + fileFisico);
			}
		}
		// FILE_PATH is defaulted from DAOGEN.pathXMLFile on every call, including when generation
		// was skipped, but a value already in the request wins.
		if (serviceRequest.containsAttribute("FILE_PATH") == false) {
			serviceRequest.setAttribute("FILE_PATH", ConfigSingleton.getInstance().getAttribute("DAOGEN.pathXMLFile"));
		}
		// Runs after all request attributes are in place, so the inherited service sees the
		// generated fragments.
		super.service(serviceRequest, serviceResponse);

		// If the inherited service left a ROW bean, it is replaced by one rebuilt from the module
		// configuration it describes. The instanceof test also rejects null.
		Object row = serviceResponse.getAttribute("ROW");
		if (row != null && row instanceof SourceBean) {
			serviceResponse.updAttribute(convertModuleConfiguration((SourceBean) row));
		}
	}

	/**
	 * Builds one FILTER_PARAMETER element for a main-table field against alias T1. It returns ""
	 * when FIELDVISIBLE is present and not "Y".
	 */
	private String getFilterParameter(SourceBean row, String fieldVisible) {

		String filterParameter = "";
		if (fieldVisible != null && !fieldVisible.equalsIgnoreCase("Y")) {
			filterParameter = "";
		} else {
			filterParameter = "<FILTER_PARAMETER type=\"RELATIVE\" scope=\"SERVICE_REQUEST\" ";
			// The prefix is derived the same way as in service, so the bound name matches the
			// FILTER_ widget name.
			String prefissoCampi = (String) row.getAttribute("PREFISSOCAMPI");

			if (prefissoCampi != null && prefissoCampi.trim().length() > 0)
				prefissoCampi = prefissoCampi.trim() + "_";
			else
				prefissoCampi = "";
			String webName = (String) row.getAttribute("CAMPOWEB");
			webName = prefissoCampi + webName;

			String nomeCampo = (String) row.getAttribute("NOMECAMPO");
			String validator = ((String) row.getAttribute("VALIDATOR")).trim().toUpperCase();

			// Attributi che sono dichiarati in generale nel DAO e che qui valorizzo
			if (validator.equals("DATE") == true || validator.equals("TIMESTAMP") == true
					|| validator.equals("DECIMAL") == true || validator.equals("NUMERIC") == true
					|| validator.equals("IMPORTO") == true) {
				filterParameter += "value=\"TYPED_SERVICE_REQUEST.FILTER_" + webName.trim()
						+ "\"  sql=\"T1." + nomeCampo.trim() + " = ?\"";
			} else if (validator.equals("GENERIC")) {
				// GENERIC binds the typed value but still does a case-insensitive LIKE on the
				// uppercased column.
				filterParameter += "value=\"TYPED_SERVICE_REQUEST.FILTER_" + webName.trim()
						+ "\" uppercase=\"true\" sql=\"UPPER(T1." + nomeCampo.trim() + ") like ?\"";
			} else {
				// Any other validator, including an empty one, binds the plain request value with
				// an uppercased LIKE.
				filterParameter += "value=\"FILTER_" + webName.trim() + "\" uppercase=\"true\" sql=\"UPPER(T1."
						+ nomeCampo.trim() + ") like ?\"";
			}

			filterParameter += " />\n";
		}
		return filterParameter;

	}

	/**
	 * Fills a new ROW bean from a module definition. Title, template, name, captions, columns and
	 * fields are always copied. The query-derived attributes come from ROW_PROVIDER, or else
	 * SELECT_QUERY without KEY, or else LIST_QUERY; none of these apply when SELECT_QUERY.KEY
	 * exists.
	 */
	SourceBean convertModuleConfiguration(SourceBean moduleBean) throws SourceBeanException {
		SourceBean rowBean = new SourceBean("ROW");

		String templateName = "";
		rowBean.setAttribute("TitoloModulo", moduleBean.getAttribute("CONFIG.TITLE"));
		templateName = (String) moduleBean.getAttribute("TEMPLATE_MOD");
		// A missing TEMPLATE_MOD is stored as "" rather than null.
		if (templateName == null)
			templateName = "";
		rowBean.setAttribute("Template", templateName);

		rowBean.setAttribute("Name", moduleBean.getAttribute("NAME"));
		rowBean.setAttribute("ParametriSelectCaption",
				getQueryParameter(((SourceBean) moduleBean.getAttribute("CONFIG.CAPTIONS.SELECT_CAPTION")),
						"PARAMETER"));
		rowBean.setAttribute("ParametriDeleteCaption",
				getQueryParameter(((SourceBean) moduleBean.getAttribute("CONFIG.CAPTIONS.DELETE_CAPTION")),
						"PARAMETER"));
		rowBean.setAttribute("ElencoColonne",
				getQueryParameter(((SourceBean) moduleBean.getAttribute("CONFIG.COLUMNS")), "COLUMN"));
		rowBean.setAttribute("ElencoFields",
				getQueryParameter(((SourceBean) moduleBean.getAttribute("CONFIG.FIELDS")), "FIELDSET"));

		// With a row provider, class, pool, filters, sorting and delete come from its nested
		// config. Detail, insert and update parameters are set to "".
		if (moduleBean.containsAttribute("CONFIG.ROW_PROVIDER")) {
			rowBean.setAttribute("nomeClasse",
					moduleBean.getAttribute("CONFIG.ROW_PROVIDER.CONFIG.LIST_QUERY.CLASS"));
			rowBean.setAttribute("PoolConnessione",
					moduleBean.getAttribute("CONFIG.ROW_PROVIDER.CONFIG.pool"));
			SourceBean daoInfo = getDaoInfo((String) moduleBean
					.getAttribute("CONFIG.ROW_PROVIDER.CONFIG.LIST_QUERY.CLASS"));
			// "??" appears when getDaoInfo could not read the class, because the bean then lacks
			// these attributes.
			rowBean.setAttribute("FileFisico", daoInfo.getAttribute("FILENAME", "??"));
			rowBean.setAttribute("CodAmbiente", daoInfo.getAttribute("ENVIRONMENTNAME", "??"));
			rowBean.setAttribute(
					"FilterParameters",
					getQueryParameter(((SourceBean) moduleBean
							.getAttribute("CONFIG.ROW_PROVIDER.CONFIG.LIST_QUERY")), "FILTER_PARAMETER"));
			rowBean.setAttribute(
					"SortAction",
					getQueryParameter(((SourceBean) moduleBean
							.getAttribute("CONFIG.ROW_PROVIDER.CONFIG.LIST_QUERY")), "SORT_ACTION"));
			rowBean.setAttribute(
					"OrderBy",
					getQueryParameter(
							((SourceBean) moduleBean.getAttribute("CONFIG.ROW_PROVIDER.CONFIG.LIST_QUERY")),
							"ORDER_BY"));
			rowBean.setAttribute(
					"ParametriDelete",
					getQueryParameter((SourceBean) moduleBean
							.getAttribute("CONFIG.ROW_PROVIDER.CONFIG.DELETE_QUERY"), "PARAMETER"));
			rowBean.setAttribute("ParametriDettaglio", "");
			rowBean.setAttribute("ParametriInsert", "");
			rowBean.setAttribute("ParametriUpdate", "");
		} else {
			// A select query that declares KEY stops the conversion here, leaving only the
			// attributes copied above.
			if (!moduleBean.containsAttribute("CONFIG.QUERIES.SELECT_QUERY.KEY")) {
				if (moduleBean.containsAttribute("CONFIG.QUERIES.SELECT_QUERY")) {

					rowBean.setAttribute("nomeClasse",
							moduleBean.getAttribute("CONFIG.QUERIES.SELECT_QUERY.CLASS"));
					rowBean.setAttribute("PoolConnessione", moduleBean.getAttribute("CONFIG.POOL"));
					SourceBean daoInfo = getDaoInfo((String) moduleBean
							.getAttribute("CONFIG.QUERIES.SELECT_QUERY.CLASS"));
					rowBean.setAttribute("FileFisico", daoInfo.getAttribute("FILENAME", "??"));
					rowBean.setAttribute("CodAmbiente", daoInfo.getAttribute("ENVIRONMENTNAME", "??"));
					rowBean.setAttribute(
							"FilterParameters",
							getQueryParameter(((SourceBean) moduleBean
									.getAttribute("CONFIG.QUERIES.SELECT_QUERY")), "FILTER_PARAMETER"));
					rowBean.setAttribute(
							"SortAction",
							getQueryParameter(((SourceBean) moduleBean
									.getAttribute("CONFIG.QUERIES.SELECT_QUERY")), "SORT_ACTION"));
					rowBean.setAttribute(
							"OrderBy",
							getQueryParameter(((SourceBean) moduleBean
									.getAttribute("CONFIG.QUERIES.SELECT_QUERY")), "ORDER_BY"));

					rowBean.setAttribute(
							"ParametriDelete",
							getQueryParameter(
									((SourceBean) moduleBean.getAttribute("CONFIG.QUERIES.DELETE_QUERY")),
									"PARAMETER"));
					rowBean.setAttribute(
							"ParametriDettaglio",
							getQueryParameter(
									((SourceBean) moduleBean.getAttribute("CONFIG.QUERIES.SELECT_QUERY")),
									"PARAMETER"));
					rowBean.setAttribute(
							"ParametriInsert",
							getQueryParameter(
									((SourceBean) moduleBean.getAttribute("CONFIG.QUERIES.INSERT_QUERY")),
									"PARAMETER"));
					rowBean.setAttribute(
							"ParametriUpdate",
							getQueryParameter(
									((SourceBean) moduleBean.getAttribute("CONFIG.QUERIES.UPDATE_QUERY")),
									"PARAMETER"));

				} else {
					// This branch runs only when SELECT_QUERY is absent, so the detail parameters
					// read from SELECT_QUERY below come out as "".
					if (moduleBean.containsAttribute("CONFIG.QUERIES.LIST_QUERY")) {

						rowBean.setAttribute("nomeClasse",
								moduleBean.getAttribute("CONFIG.QUERIES.LIST_QUERY.CLASS"));
						rowBean.setAttribute("PoolConnessione", moduleBean.getAttribute("CONFIG.POOL"));
						SourceBean daoInfo = getDaoInfo((String) moduleBean
								.getAttribute("CONFIG.QUERIES.LIST_QUERY.CLASS"));
						rowBean.setAttribute("FileFisico", daoInfo.getAttribute("FILENAME", "??"));
						rowBean.setAttribute("CodAmbiente", daoInfo.getAttribute("ENVIRONMENTNAME", "??"));
						rowBean.setAttribute(
								"FilterParameters",
								getQueryParameter(((SourceBean) moduleBean
										.getAttribute("CONFIG.QUERIES.LIST_QUERY")), "FILTER_PARAMETER"));
						rowBean.setAttribute(
								"SortAction",
								getQueryParameter(((SourceBean) moduleBean
										.getAttribute("CONFIG.QUERIES.LIST_QUERY")), "SORT_ACTION"));
						rowBean.setAttribute(
								"OrderBy",
								getQueryParameter(((SourceBean) moduleBean
										.getAttribute("CONFIG.QUERIES.LIST_QUERY")), "ORDER_BY"));

						rowBean.setAttribute(
								"ParametriDelete",
								getQueryParameter(
										((SourceBean) moduleBean.getAttribute("CONFIG.QUERIES.DELETE_QUERY")),
										"PARAMETER"));
						rowBean.setAttribute(
								"ParametriDettaglio",
								getQueryParameter(
										((SourceBean) moduleBean.getAttribute("CONFIG.QUERIES.SELECT_QUERY")),
										"PARAMETER"));
						rowBean.setAttribute(
								"ParametriInsert",
								getQueryParameter(
										((SourceBean) moduleBean.getAttribute("CONFIG.QUERIES.INSERT_QUERY")),
										"PARAMETER"));
						rowBean.setAttribute(
								"ParametriUpdate",
								getQueryParameter(
										((SourceBean) moduleBean.getAttribute("CONFIG.QUERIES.UPDATE_QUERY")),
										"PARAMETER"));
					}
				}
			}
		}
		return rowBean;
	}

	/**
	 * Concatenates the XML text of every child named parameterKey. A null bean or no matching
	 * children gives "".
	 */
	private String getQueryParameter(SourceBean queryBean, String parameterKey) {
		String parString = "";
		if (queryBean != null) {
			List queryBeanList = queryBean.getAttributeAsList(parameterKey);
			for (Iterator iterator = queryBeanList.iterator(); iterator.hasNext();) {
				SourceBean parBean = (SourceBean) iterator.next();
				if (parBean != null) {
					String xmlString = parBean.toString();
					// A serialization that starts with an XML declaration loses everything up to
					// and including its first newline, so concatenated children do not repeat the
					// header.
					if (xmlString.indexOf("<?xml") == 0) {
						xmlString = xmlString.substring(xmlString.indexOf('\n') + 1);
					}
					parString += xmlString;
				}
			}
			return parString;
		} else {
			return parString;
		}
	}

	/**
	 * Loads the named class and calls its no-argument getFileName and getEnvironmentName with a
	 * null target, so both must be static. Any Throwable is logged and reported as a user error,
	 * and the bean is returned with whatever was set before the failure.
	 */
	private SourceBean getDaoInfo(String classDaoName) throws SourceBeanException {
		SourceBean daoInfo = new SourceBean("DAOINFO");
		try {
			Class cls = Class.forName(classDaoName);
			String fileName = (String) cls.getMethod("getFileName").invoke(null);
			daoInfo.setAttribute("FILENAME", fileName);
			String environmentName = (String) cls.getMethod("getEnvironmentName").invoke(null);
			daoInfo.setAttribute("ENVIRONMENTNAME", environmentName);
		} catch (Throwable e) {
			TracerSingleton.log("Spago", 5,
					"DefaultDetailModule::Errore durante l'invocazione dei metodi per la class" + classDaoName);
			getErrorHandler().addError(
					new EMFUserError("ERROR", "Class " + classDaoName
							+ " not found or problem in method getFileName(), getEnvironmentName()  invocation"));
		}
		return daoInfo;
	}

	/**
	 * Runs QUERIES.TEMPLATE_LIST with the configured pool. Each ROW pairs a CODTEMPLATE with the
	 * REFTEMPLATE file to read.
	 */
	private SourceBean getTemplateList() throws Exception {
		String pool = (String) getConfig().getAttribute("pool");
		SourceBean templateQuery = (SourceBean) getConfig().getAttribute("QUERIES.TEMPLATE_LIST");
		return (SourceBean) QueryExecutor.executeQuery(getRequestContainer(),
				getResponseContainer(), pool, templateQuery, "SELECT");
	}

	/**
	 * Runs QUERIES.SELECT_FIELDS with the configured pool. Its rows supply the related-table
	 * fields decoded in service.
	 */
	private SourceBean getDecodingFields() throws Exception {
		String pool = (String) getConfig().getAttribute("pool");
		SourceBean fieldsQuery = (SourceBean) getConfig().getAttribute("QUERIES.SELECT_FIELDS");
		return (SourceBean) QueryExecutor.executeQuery(getRequestContainer(),
				getResponseContainer(), pool, fieldsQuery, "SELECT");
	}

	/**
	 * Runs QUERIES.SELECT_RELATIONS with the configured pool. Its rows carry the import flag and
	 * the related environment and file.
	 */
	private SourceBean getRelationsFields() throws Exception {
		String pool = (String) getConfig().getAttribute("pool");
		SourceBean relationsQuery = (SourceBean) getConfig().getAttribute("QUERIES.SELECT_RELATIONS");
		return (SourceBean) QueryExecutor.executeQuery(getRequestContainer(),
				getResponseContainer(), pool, relationsQuery, "SELECT");
	}

	/**
	 * Runs QUERIES.SELECT_FIELDS_SUBREL with the configured pool. Service calls it only after
	 * setting SUBAMBIENTE and FILEREL in the request.
	 */
	private SourceBean getDecodingSubFields() throws Exception {
		String pool = (String) getConfig().getAttribute("pool");
		SourceBean subFieldsQuery = (SourceBean) getConfig().getAttribute("QUERIES.SELECT_FIELDS_SUBREL");
		return (SourceBean) QueryExecutor.executeQuery(getRequestContainer(),
				getResponseContainer(), pool, subFieldsQuery, "SELECT");
	}

}
