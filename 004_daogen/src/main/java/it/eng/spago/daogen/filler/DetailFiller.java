/*
 * Builds the detail module XML for one file definition and returns it as an HTML fragment. service
 * reads the module template and walks the field rows of the first result bean. From them it builds
 * PARAMETER lists for insert, update and select, plus one widget block per field taken from the
 * templates listed in the third result. It then appends read-only FIELD entries for decoding
 * fields (fourth result) and third-level lookup fields (fifth result). These strings go into the
 * shared map, the step's parameter values are expanded with them and substituted into the
 * template, and the text is reformatted as XML when it parses, escaped, and shown in a textarea
 * after an input holding the target file path.
 */
package it.eng.spago.daogen.filler;

import it.eng.spago.base.RequestContainer;
import it.eng.spago.base.ResponseContainer;
import it.eng.spago.base.SourceBean;
import it.eng.spago.base.SourceBeanException;
import it.eng.spago.configuration.ConfigSingleton;
import it.eng.spago.tracing.TracerSingleton;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import javax.servlet.ServletException;

public class DetailFiller extends AbstractFiller {

	/**
	 * Placeholders filled in every matching widget template; a placeholder a template does not
	 * contain is simply left untouched by replaceToken.
	 */
	private static final String TPL_WIDGET_PAGENAME = "<?PAGE_NAME?>";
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
	
	private static final long serialVersionUID = -4595212298745199711L;

	public DetailFiller(HashMap startMap, RequestContainer requestContainer, ResponseContainer responseContainer) {
		super(startMap, requestContainer, responseContainer);
	}
	
	public StringBuffer service(String templateName, SourceBean step)
			throws ServletException, IOException {
		// Used as the fallback description and inside the output file name
		// mod<FILEFISICO>Detail.xml.
		String fileFisico = (String) _serviceRequest.getAttribute("FILEFISICO");
		StringBuffer moduleTemplate = readTemplateFile(templateName);
		SourceBean fileAmbiente = getRowsAtIndex(0); // FILE_AMBIENTE
		SourceBean rigaFile = (SourceBean) fileAmbiente.getAttribute("ROW"); 
		SourceBean elencoCampi = (SourceBean) rigaFile.getAttribute("ROWS");
		String descrizioneFile = (String) rigaFile.getAttribute("DESCRIZIONEFILE");
		if ( ( descrizioneFile == null ) || ( descrizioneFile.length()==0 ) ) descrizioneFile=fileFisico;
		String packageFile = (String) rigaFile.getAttribute("PACKAGEFILE");
		String prefissoCampi = ((String) rigaFile.getAttribute("PREFISSOCAMPI")).trim();
		// A non-blank prefix gets an underscore, so prefix "CLI" and web name "NOME" give
		// "CLI_NOME"; a blank prefix adds nothing.
		if (prefissoCampi!=null && prefissoCampi.trim().length()>0)
			prefissoCampi = new StringBuilder(String.valueOf(prefissoCampi.trim())).append("_").toString();
		else prefissoCampi = "";
		String parametriInsert = "";
		String parametriUpdate = "";
		String parametriSelect = "";
		String elencoFields = "";
		String poolName = (String) _serviceRequest.getAttribute("POOLCONNESSIONE");
		// Counts widget blocks emitted across all fields, so the first block gets ID 1 and each
		// later one the next number.
		int idCode = 0;
		for(SourceBean field:elencoCampi.getAttributeAsList("ROW")) {
			String webName = (String) field.getAttribute("CAMPOWEB");
			webName = prefissoCampi + webName.trim();
			String useInsert = (String) field.getAttribute("USEININSERT");
			String useUpdate = (String) field.getAttribute("USEINUPDATE");
			String chiave = ((String) field.getAttribute("CAMPOCHIAVE")).trim();
			String widgetCampo = ((String) field.getAttribute("WIDGETCAMPO")).trim();
			String fieldVisible = (String) field.getAttribute("FIELDVISIBLE");
			String descrizioneCampo = (String) field.getAttribute("DESCRIZIONECAMPO");
			String decoratorType = (String) field.getAttribute("DECORATORTYPE");
			String validator = ((String) field.getAttribute("VALIDATOR")).trim().toUpperCase();
			String typedService = "";
			// With any validator set, the parameter reads TYPED_SERVICE_REQUEST.<name> instead of
			// the plain request name.
			if (validator!=null && !validator.equals("")) typedService = "TYPED_SERVICE_REQUEST.";
			String readOnlyForUpdate = "FALSE";
			// A field joins the insert list when USEININSERT is null, a single space or Y; any
			// other value, such as N, leaves it out.
			if (useInsert == null || useInsert.equalsIgnoreCase(" ") || useInsert.equalsIgnoreCase("Y"))
			parametriInsert = new StringBuilder(String.valueOf(parametriInsert))
					.append("<PARAMETER type=\"RELATIVE\" scope=\"SERVICE_REQUEST\" value=\"").append(typedService).append(webName).append("\" />\n").toString();
			// Only non-key fields (CAMPOCHIAVE N) that are usable in update go here. Key fields go
			// to the select list below, which is appended after this list when the update
			// parameters are stored, so key parameters always come last.
			if (useUpdate == null || useUpdate.equalsIgnoreCase(" ") || useUpdate.equalsIgnoreCase("Y"))
			if (chiave != null && chiave.equalsIgnoreCase("N"))
			parametriUpdate = new StringBuilder(String.valueOf(parametriUpdate))
					.append("<PARAMETER type=\"RELATIVE\" scope=\"SERVICE_REQUEST\" value=\"").append(typedService).append(webName).append("\" />\n").toString();
			// Key fields, flagged Y, form the select parameters and are marked read-only in update
			// mode.
			if (chiave == null || chiave.equalsIgnoreCase("Y")) {
				parametriSelect = new StringBuilder(String.valueOf(parametriSelect))
						.append("<PARAMETER type=\"RELATIVE\" scope=\"SERVICE_REQUEST\" value=\"").append(typedService).append(webName).append("\" />\n").toString();
				readOnlyForUpdate = "TRUE";
			}
			// FIELDVISIBLE N hides a field in both modes, while a usage flag of N hides it only in
			// that mode. For example, visible Y with USEINUPDATE N gives insert TRUE and update
			// FALSE.
			String visibleInsert = "TRUE";
			String visibleUpdate = "TRUE";
			if (fieldVisible != null && fieldVisible.equalsIgnoreCase("N"))	{
				visibleInsert = "FALSE";
				visibleUpdate = "FALSE";
			}
			if (useInsert != null && useInsert.equalsIgnoreCase("N")) visibleInsert = "FALSE";
			if (useUpdate != null && useUpdate.equalsIgnoreCase("N")) visibleUpdate = "FALSE";

			// The list is fetched again for each field, and each listed template file is read
			// before its code is compared. Only rows whose CODTEMPLATE equals the field's
			// WIDGETCAMPO, ignoring case, add a block.
			SourceBean templateList = getRowsAtIndex(2);
			for (SourceBean tplWidget:templateList.getAttributeAsList("ROW")) {
				String codTemplate = ((String) tplWidget.getAttribute("CODTEMPLATE")).trim();
				String refTemplate = (String) tplWidget.getAttribute("REFTEMPLATE");
				StringBuffer widgetTemplate = readTemplateFile(refTemplate);
				if (codTemplate.equalsIgnoreCase(widgetCampo.trim())) {
					Object lunghezzaCampo = field.getAttribute("LUNGHEZZAOUTPUT");
					if (widgetTemplate != null) {
						idCode++;
						replaceToken(widgetTemplate, TPL_WIDGET_NAME, webName.trim());
						// LUNGHEZZAOUTPUT serves as both the display size and the maximum length.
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
						// Text areas get a fixed 5 rows and 80 columns, insert mode is never
						// read-only, and mandatory, event and lookup placeholders are emptied.
						replaceToken(widgetTemplate, TPL_WIDGET_INSERT_TEXTAREAROWS, "5");
						replaceToken(widgetTemplate, TPL_WIDGET_UPDATE_TEXTAREAROWS, "5");
						replaceToken(widgetTemplate, TPL_WIDGET_INSERT_TEXTAREACOLS, "80");
						replaceToken(widgetTemplate, TPL_WIDGET_UPDATE_TEXTAREACOLS, "80");
						replaceToken(widgetTemplate, TPL_WIDGET_INSERT_READONLY, "FALSE");
						replaceToken(widgetTemplate, TPL_WIDGET_UPDATE_READONLY, readOnlyForUpdate);
						replaceToken(widgetTemplate, TPL_WIDGET_INSERT_MANDATORY, "");
						replaceToken(widgetTemplate, TPL_WIDGET_UPDATE_MANDATORY, "");
						replaceToken(widgetTemplate, TPL_WIDGET_INSERT_VISIBLE, visibleInsert);
						replaceToken(widgetTemplate, TPL_WIDGET_UPDATE_VISIBLE, visibleUpdate);
						replaceToken(widgetTemplate, TPL_WIDGET_LOOKUPALIASNAME, "");
						replaceToken(widgetTemplate, TPL_WIDGET_ID, new StringBuilder().append(idCode).toString());
						elencoFields = new StringBuilder(String.valueOf(elencoFields))
								.append(widgetTemplate.toString()).toString();
					}
				}
			}
		}//fine for contenente la lista dei campi
		// Each decoding field becomes a FIELD named NOMERELAZIONE_ plus the prefixed web name,
		// e.g. relation "REL" and "CLI_COD" give "REL_CLI_COD". SIZE comes from EXTERNALLENGTH and
		// MAXLENGTH from LUNGHEZZACAMPO. A missing length attribute is appended as the text
		// "null".
		SourceBean campiDecodifica = getRowsAtIndex(3);
		for (SourceBean campo:campiDecodifica.getAttributeAsList("ROW")) {
			String campoWeb = new StringBuilder(String.valueOf(prefissoCampi)).append(campo.getAttribute("NOMECAMPOWEB")).toString(); 
			String nomeRelazione = (String) campo.getAttribute("NOMERELAZIONE");
			String lunghezzaMax = new StringBuilder().append(campo.getAttribute("LUNGHEZZACAMPO")).toString();
			String lunghezzaExt = new StringBuilder().append(campo.getAttribute("EXTERNALLENGTH")).toString();
			elencoFields = new StringBuilder(String.valueOf(elencoFields))
					.append("<FIELD name=\"").append(nomeRelazione.trim()).append("_").append(campoWeb.trim()).append("\" widget=\"TEXT\" SIZE=\"").append(lunghezzaExt.trim()).append("\" MAXLENGTH=\"").append(lunghezzaMax.trim()).append("\" template=\"Text\">\n").toString();
			elencoFields = new StringBuilder(String.valueOf(elencoFields))
					.append("  <INSERT is_readonly=\"TRUE\" is_visible=\"TRUE\" />\n").toString();
			elencoFields = new StringBuilder(String.valueOf(elencoFields))
					.append("  <UPDATE is_readonly=\"TRUE\" is_visible=\"TRUE\" />\n").toString();
			elencoFields = new StringBuilder(String.valueOf(elencoFields))
					.append("</FIELD>\n").toString();
		}//fine for contenente decodifica
		// Only rows at the third nesting level produce fields. Their names are "T" plus the
		// relation name, then the web name without the field prefix, e.g. relation "ANA" and field
		// "DESC" give "TANA_DESC". These fields carry no size attributes.
		SourceBean mainRelations = getRowsAtIndex(4);
		for(SourceBean singleRelation:mainRelations.getAttributeAsList("ROW"))// lista di lookup
			for(SourceBean subRelation:singleRelation.getAttributeAsList("ROWS.ROW"))// secondo livello dei lookup
				for(SourceBean subDecodingField:subRelation.getAttributeAsList("ROWS.ROW")) {
					String fieldWebName = (String) subDecodingField.getAttribute("NOMECAMPOWEB");
					String relationName = (String) subDecodingField.getAttribute("NOMERELAZIONE");
					relationName = new StringBuilder("T").append(relationName).toString();
					elencoFields = new StringBuilder(String.valueOf(elencoFields))
							.append("<FIELD name=\"").append(relationName.trim()).append("_").append(fieldWebName.trim()).append("\" widget=\"TEXT\" template=\"Text\">\n").toString();
					elencoFields = new StringBuilder(String.valueOf(elencoFields))
							.append("  <INSERT is_readonly=\"TRUE\" is_visible=\"TRUE\" />\n").toString();
					elencoFields = new StringBuilder(String.valueOf(elencoFields))
							.append("  <UPDATE is_readonly=\"TRUE\" is_visible=\"TRUE\" />\n").toString();
					elencoFields = new StringBuilder(String.valueOf(elencoFields))
							.append("</FIELD>\n").toString();
				}
		// These keys are what ?key? references in the step's parameter values expand to through
		// replaceMatches below.
		_variablesMap.put("poolDetailName", poolName);
		_variablesMap.put("templateDetailName", templateName);
		_variablesMap.put("descrizioneDetailFile", descrizioneFile);
		_variablesMap.put("packageDetailFile", packageFile.trim());
		_variablesMap.put("detailSelect", parametriSelect);
		_variablesMap.put("parametriInsert", parametriInsert);
		_variablesMap.put("parametriUpdate", new StringBuilder(String.valueOf(parametriUpdate))
				.append(parametriSelect).toString());
		_variablesMap.put("elencoFields", elencoFields);
		// Each step PARAMETER has its VALUE expanded from the map and then replaces every
		// <TPLPARNAME> in the module template. For example, TPLPARNAME "FIELDS" with VALUE
		// "?elencoFields?" puts the widget XML wherever "<FIELDS>" appears.
		for (SourceBean parametro:step.getAttributeAsList("PARAMETER")) {
			String tplParName = (String) parametro.getAttribute("TPLPARNAME");
			String value = (String) parametro.getAttribute("VALUE");
			value = replaceMatches(value);
			replaceToken(moduleTemplate, new StringBuilder("<").append(tplParName).append(">").toString(), value);
		}
		// riformatta il modulo come XML; se non è XML valido resta com'è
		try {
			// Parsing and serialising again normalises the layout; on failure only a level-4 log
			// entry is written.
			SourceBean xmlFmt = SourceBean.fromXMLString(moduleTemplate.toString()); 
			moduleTemplate = new StringBuffer(xmlFmt.toXML());
		} catch (SourceBeanException e) {
			TracerSingleton.log("Spago", 4, "DetailFiller::service::Error", e);
		}
		// Escaping after reformatting makes the textarea show the XML as text instead of the
		// browser treating it as markup.
		moduleTemplate = new StringBuffer(escapeHtml(moduleTemplate.toString()));
		moduleTemplate.insert(0, "<textarea name=\"detail\" cols=92 rows=15 wrap=\"off\">\n");
		moduleTemplate.append("</textarea><br>\n");
    	// The path is the configured base, plus XMLPATH when it is non-empty and not literally
    	// "xmlPath", plus mod<FILEFISICO>Detail.xml. With "/" as separator, base "/out", XMLPATH
    	// "a" and FILEFISICO "CLI" give "/out/a/modCLIDetail.xml".
    	String fileName = (String) ConfigSingleton.getInstance().getAttribute("DAOGEN.pathXMLFile");
    	String relativePath = (String) _serviceRequest.getAttribute("XMLPATH");
    	if (relativePath != null && relativePath.length() > 0 && ! relativePath.equals("xmlPath"))
    		fileName = new StringBuilder(String.valueOf(fileName)).append(File.separatorChar).append(relativePath).toString();
    	fileName = new StringBuilder(String.valueOf(fileName)).append(File.separatorChar).append("mod").append(fileFisico).append("Detail.xml").toString();
		// Inserted at position 0 after the textarea was added, so the input comes before it; the
		// path is escaped for use inside the value attribute.
		moduleTemplate.insert(0, new StringBuilder("<input type=\"text\" name=\"detailmodulefilename\" size=\"115\" value=\"").append(escapeHtml(fileName)).append("\"><br>").toString());
		
		return moduleTemplate;
	}

	/**
	 * Null gives an empty string, and each of the five characters is replaced by its entity, so
	 * a<"b"> becomes a&lt;&quot;b&quot;&gt;.
	 */
	private static String escapeHtml(String s) {
		if (s == null) return "";
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
