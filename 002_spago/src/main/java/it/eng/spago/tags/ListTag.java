package it.eng.spago.tags;

import it.eng.spago.base.SourceBean;
import it.eng.spago.base.SourceBeanAttribute;
import it.eng.spago.base.XMLObject;
import it.eng.spago.decorators.AbstractDecorator;
import it.eng.spago.lookup.LookupConfigurator;
import it.eng.spago.message.MessageBundle;
import it.eng.spago.paginator.smart.IFaceListItemAdapter;
import it.eng.spago.tracing.TracerSingleton;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.servlet.jsp.JspException;

public class ListTag extends AbstractStandardTag {

	private static final long serialVersionUID = 1L;

	/**
	 * Comparatore che permette di ottenere la caption nell'ordine corretto
	 */
	public class CaptionComparator implements Comparator<SourceBean> {

		@Override
		public int compare(SourceBean o1, SourceBean o2) {
			// The order puts DELETE before CHECKBOX before SELECT, and any GENERIC caption after a
			// non-generic one; pairs not listed compare as equal.
			if (o1.getName().equals(o2.getName())) {
				return 0;
			}
			if (o1.getName().equals(SELECT_CAPTION) && o2.getName().equals(DELETE_CAPTION))  {
				return 1;
			}
			if (o1.getName().equals(DELETE_CAPTION) && o2.getName().equals(SELECT_CAPTION))  {
				return -1;
			}
			if (o1.getName().equals(SELECT_CAPTION) && o2.getName().equals(CHECKBOX_CAPTION))  {
				return 1;
			}
			if (o1.getName().equals(CHECKBOX_CAPTION) && o2.getName().equals(SELECT_CAPTION))  {
				return -1;
			}
			if (o1.getName().equals(DELETE_CAPTION) && o2.getName().equals(CHECKBOX_CAPTION))  {
				return -1;
			}
			if (o1.getName().equals(CHECKBOX_CAPTION) && o2.getName().equals(DELETE_CAPTION))  {
				return 1;
			}
			// Two GENERIC names are already caught by the equality check above, so this branch
			// only sees a GENERIC against another type.
			if (o1.getName().equals(GENERIC_CAPTION)) {
				return 1;
			}
			if (o2.getName().equals(GENERIC_CAPTION)) {
				return -1;
			}
			return 0;
		}
	}

	// ----------------------------
	// DATA MEMBERS
	// ----------------------------

	/* Adatatore dell'elemento riga della lista */
	protected IFaceListItemAdapter _adapter = null;

	/* Nome del servizio */
	protected String _serviceName = null;
	
	/* StringBuffer che verra' utilizzato per scrivere il codice HTML */
	protected StringBuffer _htmlStream = new StringBuffer();

	/* Tipi di caption */
	public static final String SELECT_CAPTION = "SELECT_CAPTION";
	public static final String CHECKBOX_CAPTION = "CHECKBOX_CAPTION";
	public static final String GENERIC_CAPTION = "CAPTION";
	public static final String DELETE_CAPTION = "DELETE_CAPTION";

	private List<Column> columns = null;

	// ----------------------------
	// METODI DELLA CLASSE
	// ----------------------------

	/**
	 * Inizializza il tag solo se la SourceBean di layout (LAYOUT) e' valida
	 */
	protected int initTag() throws JspException {
		// Returning -1 marks the tag as not to render when no layout is set.
		if (_layout == null) {
			TracerSingleton.log("Spago", 1, "DefaultDetailTag::doStartTag:: layout nullo");
			return -1;
		} 
		return SKIP_BODY;
	}

	/**
	 * Restituisce lo stream HTML della lista. Se il layout e' nullo viene
	 * generata una eccezione.
	 * 
	 * @return lo StringBuffer con lo stream HTML.
	 * @throws Exception
	 *             Errore di creazione dello stream HTML
	 */
	protected StringBuffer getHtmlStream() throws Exception {

		List _columns = _layout.getAttributeAsList("COLUMNS.COLUMN");

		// No table at all is written without content or without at least one configured column;
		// the buffer is returned unchanged.
		if ((_content != null) && (_columns != null) && (_columns.size() > 0)) {
			// loop through the columns for calculate the span
			makeColumns(_columns);
			// start of table
			_htmlStream.append("<table cellspacing=\"0\" name=\"TB_Detail\" id=\"TB_Detail\" >\r\n");
			// campi hidden per la gestione del multi paging
			try {
				// Both page values must be present for the paging hidden fields; rowSize falls
				// back to "0" when there is no ROWS bean.
				String pageNumberString  = (String)_content.getAttribute("PAGED_LIST.PAGE_NUMBER");
				String pagesNumberString = (String)_content.getAttribute("PAGED_LIST.PAGES_NUMBER");
				if ((pageNumberString != null) && (pagesNumberString != null)) {
					_htmlStream.append("<input type=\"hidden\" name=\"PAGACT\" id=\"PAGACT\" value=\"" + escapeAttribute(pageNumberString)  + "\">\n");		
					_htmlStream.append("<input type=\"hidden\" name=\"PAGMAX\" id=\"PAGMAX\" value=\"" + escapeAttribute(pagesNumberString) + "\">\n");	
					String rowSize = "0";
					SourceBean rowsBean = (SourceBean)_content.getAttribute("PAGED_LIST.ROWS");	
					if (rowsBean  != null){
					 rowSize = ""+rowsBean.getContainedAttributes().size() ;
					}
					_htmlStream.append("<input type=\"hidden\" name=\"rowSize\" id=\"rowSize\" value=\"" + rowSize   + "\">\n");	
				}
			} catch ( NumberFormatException | NullPointerException e) {	
			}

			// caption names row.
			_htmlStream.append("<tr>\r\n");
			// The default header cell id carries the count of CAPTIONS entries; a column marked
			// noFilter swaps it for the wizard cell and ends the search at the first such column.
			String innerHtml = new StringBuilder("<th id=\"caption").append(_layout.getAttributeAsList("CAPTIONS").size()).append("\" />\r\n").toString();
			for (Iterator iter = columns.iterator(); iter.hasNext();) {
				Column element = (Column) iter.next();
				if (element.isNoFilter()) {
				 innerHtml = "<th id = \"wizard\" class=\"wizard\" name=\"wizard\" alt=\"Wwwwwwwwwwizard.......\" " +
						 "onmouseover=\"javascript:document.getElementById('wizard').className='wizardOver';\" " +
						 "onmouseout=\"javascript:document.getElementById('wizard').className='wizard';\" onclick=\"javascript:WizardArcaStart('site');\"" +
						 " title=\"Wwwwwwwwwwizard.......\"> ";
				 innerHtml += "<img border=\"0\" alt=\"Wwwwwwwwwwizard.......\" src=\""
							+ getResourcePath()
							+ "/spago/img/trasparente.gif\" "
							+ "width=\"eval(document.getElementById('TB_Detail').rows(0).cells(0).offsetWidth-4)\" height=\"eval(document.getElementById('TB_Detail').rows(0).cells(0).offsetHeight-4)\" style=\"position: relative; top: 2; left: 2\" />" + "</th>";
					break;
				}
			}
			_htmlStream.append(innerHtml);
			for (Iterator iter = columns.iterator(); iter.hasNext();) {
				Column element = (Column) iter.next();
				// add the header row.
				element.drawHeader(_htmlStream);
			}
			// header row.
			_htmlStream.append("</tr>\r\n");
			// filter row.
			_htmlStream.append("<tr id=\"selettori\">\r\n");
			// The filter row opens with one cell that holds one placeholder or control per caption
			// type, keeping it aligned with the caption cell of every data row.
			makeIntestazioneCaption();

			for (Iterator iter = columns.iterator(); iter.hasNext();) {
				Column element = (Column) iter.next();
				element.drawFilterBox(_htmlStream);
			}
			_htmlStream.append("</tr>\r\n");
			makeRows();
			// ends the table.
			_htmlStream.append("</table>\r\n");
			makeHiddenFields();
		}
		return _htmlStream;
	}

	/**
	 * Genera l'HTML relativo alle colonne della lista.
	 * 
	 * @param _columns
	 *            List La lista di colonne
	 * @throws JspException
	 * Se non è definita la larghezza delle colonne allora i valori percentuali li calcolo in funzione del numero delle colonne.
	 * Se le colonne sono 6 setto il 17 % della larghezza per ogni colonna.
	 * Se diverso da 6 le calcolo dividendo 100 per il numero delle colonne (divisione intera).
	 */
	protected void makeColumns(List _columns) throws JspException {

		columns = new ArrayList(_columns.size());

		int prevColspan = -1;
		int prevTitle = -1;
		int countColspan = 0;
		boolean colspanned = false;
		int colNumber = _columns.size();
		// ricalcolo in base ad eventuali accorpamenti
		for (int i = 0; i < _columns.size(); i++) {
			// get the column.
			String colspan = (String) ((SourceBean) _columns.get(i)).getAttribute("colspan");
			if (colspan != null && colspan.trim().length() > 0) {
				int spanValue = Integer.parseInt(colspan);
				if (spanValue > 0) {
					// A column spanning N cells absorbs N-1 others, so the width divisor shrinks:
					// 8 columns with one colspan of 3 leave colNumber = 6.
					colNumber =  colNumber - (spanValue-1);
				}
			}
		}

		for (int i = 0; i < _columns.size(); i++) {
			// get the column.
			SourceBean element = (SourceBean) _columns.get(i);

			// create the new column.
			Column column = new Column(pageContext, element);

			// add the preferred width for the td tag (if needed).
			String columnWidth = (String) element.getAttribute("WIDTH");
			// COLSPAN defaults to "1", so a column without it counts as a single cell; a
			// non-numeric value throws NumberFormatException out of the tag.
			String colspanStr = (String) element.getAttribute("COLSPAN", "1");		
			int curColspan = Integer.parseInt(colspanStr);
			if (curColspan > 1) {
				prevTitle = i;
				countColspan = curColspan;
				colspanned = false;
			} else {
				// Each single-cell column that follows a spanning header adds its own width to
				// that header through resizeTitle, so the merged title grows to cover its
				// sub-columns.
				if (prevTitle >= 0 && prevTitle < columns.size()) {
					Column precColumn = columns.get(prevTitle);
					// correzione per gestire la larghezza delle intestazioni accorpate
					// la larghezza della colonna accorpata deve sommare le singole larghezze dei campi accorpati.
					precColumn.resizeTitle(columnWidth);
				}
			}
			// Once the span count reaches zero the column no longer belongs to a merged header, so
			// later single columns stop resizing it.
			if (countColspan == 0) {
				colspanned = false;
				prevTitle = -1;
			}

			// Decremented for every column, so it goes negative after a span ends; only the exact
			// zero check above resets the merged header.
			countColspan--;

			// Only a column whose predecessor spanned at most one cell gets a computed default
			// width; a column right after a spanning one keeps a null width if none is configured.
			if (prevColspan <= 1) {
				if (columnWidth == null || columnWidth.trim().length() <= 0) {
					if (colNumber > 0) {
						if (colNumber == 6) {
							// caso particolare per 6 colonne
							columnWidth = "17%";
						} else {
							// Integer division, so the shares may not add up to 100: 7 columns
							// give 14% each, 98% in all; 6 columns are special-cased to 17%
							// because 100/6 would give 16%.
							columnWidth = (100 / colNumber) + "%";
						}
					}
				}
			}

			// set the column properties.
			column.setPrevColspan(prevColspan);
			column.setColspanned(colspanned);
			column.setWidth(columnWidth);
			column.setTitleWidth(columnWidth);
			column.setCurColspan(curColspan);

			// add the column to the list of columns.
			columns.add(column);

			// Set after the column is stored, so the flag reaches only the columns after a
			// spanning one, never the spanning column itself.
			if (colspanStr != null && !"".equals(colspanStr) && Integer.parseInt(colspanStr) > 1) {
				colspanned = true;
			}

			prevColspan = curColspan;
		}
	}

	/**
	 * Genera l'HTML relativo alle caption di intestazione (SELECT, DELETE, CHECKBOX, GENERIC).
	 * @throws JspException 
	 */
	protected void makeIntestazioneCaption() throws JspException {

		SourceBean deleteCaption = null;
		SourceBean checkboxCaption = null;

		_htmlStream.append("<td>\n");
		
		// make dummy image (used only for alignment)
		// SELECT
		if (_layout.getAttribute("CAPTIONS." + SELECT_CAPTION) != null)
			_htmlStream.append("\t<img class=\"trasparente\" src=\"" + getResourcePath() + "/spago/img/trasparente.gif\" alt=\"dettaglio\"/>\n");
	

		// DELETE
		deleteCaption = (SourceBean) _layout.getAttribute("CAPTIONS." + DELETE_CAPTION);
		if (deleteCaption != null) {
			
			SourceBean headerDelete = (SourceBean) deleteCaption.getAttribute("HEADER_DELETE");
			if (headerDelete != null) {
				
				List parameters = headerDelete.getAttributeAsList("PARAMETER");
				StringBuffer parametersStr = getParametersList(parameters, null);
				if (_actionName != null && _actionName.length() > 0)
					parametersStr.append("ACTION_NAME=" + _actionName);
				else {
					parametersStr.append("PAGE=" + _pageName);
					if (_moduleName != null && _moduleName.length() > 0)
						parametersStr.append("&MODULE=" + _moduleName);
				}
				// getMessage returns "MESSAGE=...&" here, so the query string ends in a trailing
				// "&".
				parametersStr.append("&" + getMessage(DELETE_CAPTION));

				String label = (String) deleteCaption.getAttribute("LABEL", getDefaultLabel(DELETE_CAPTION));
				String styleClass = (String) deleteCaption.getAttribute("CLASS", getStyleClass(DELETE_CAPTION));

				_htmlStream.append("<a href=\"#\" class=\"" + styleClass + "\" onclick=\"");
				_htmlStream.append("goConfirm('" + getQuestion(DELETE_CAPTION) + "','" + parametersStr.toString() + "'," + "'TRUE'," + "'FALSE'," + "'" + _form + "'," + "'PLAIN'); return false;");
				_htmlStream.append("\"><img class=\"trasparente\" src=\"" + getResourcePath() + "/spago/img/trasparente.gif\" alt=\"" + label + "\"/></a>\n");
			}
			else {
				_htmlStream.append("\t<img class=\"trasparente\" src=\"" + getResourcePath() + "/spago/img/trasparente.gif\" alt=\"elimina\"/>\n");
			}
		}
		// CHECKBOX
		checkboxCaption = (SourceBean) _layout.getAttribute("CAPTIONS." + CHECKBOX_CAPTION);
		if (checkboxCaption != null) {
			SourceBean headerCheckbox = (SourceBean) checkboxCaption.getAttribute("HEADER_CHECKBOX");
			if (headerCheckbox != null) {
				// Default values contained in the configuration file
				headerCheckbox.setDefaultPath("DEFAULT." + getRequestType() + ".CONFIG.CAPTIONS." + CHECKBOX_CAPTION + ".HEADER_CHECKBOX");
				String onClick = (String) headerCheckbox.getAttributeWithDefault("onClick");
				String nomeCheckBox = (String) headerCheckbox.getAttributeWithDefault("name");
				// The header checkbox starts checked only when the content holds Y
				// (case-insensitive) under its name; if absent, "N" leaves it unchecked.
				String value = (String) _content.getAttribute(nomeCheckBox, "N");
				String checked = "";
				if (value.equalsIgnoreCase("Y")) {
					checked = "checked";
				}
				_htmlStream.append("\t<input name=\"" + nomeCheckBox + "\" " + "type=\"checkbox\" " + checked + " " + "onclick=\"" + onClick + "\"" + ">\n");
			}
			else {
				_htmlStream.append("\t<img class=\"trasparente\" src=\"" + getResourcePath() + "/spago/img/trasparente.gif\" alt=\"seleziona/deseleziona tutto\"/>\n");
			}

		}
		// GENERIC
		for (Object genCap : _layout.getAttributeAsList("CAPTIONS." + GENERIC_CAPTION)) {
			_htmlStream.append("\t<img class=\"trasparente\" src=\"" + getResourcePath() + "/spago/img/trasparente.gif\" alt=\"caption\"/>\n");
		}
		_htmlStream.append("</td>\n");
	}

	/**
	 * Genera l'HTML relativo ai campi hidden
	 * 
	 * @throws JspException
	 */
	protected void makeHiddenFields() throws JspException {
		SourceBean queryBean = (SourceBean) _layout.getAttribute("QUERIES.SELECT_QUERY");
		// Older layouts keep the query under QUERIES.SELECT_QUERY, newer ones under
		// ROW_PROVIDER.CONFIG.LIST_QUERY; the first one found wins.
		if (queryBean == null) // trying with new configuration
			queryBean = (SourceBean) _layout.getAttribute("ROW_PROVIDER.CONFIG.LIST_QUERY");
		if (queryBean != null) {
			addParameterHiddenFields(queryBean.getAttributeAsList("PARAMETER"));
			addParameterHiddenFields(queryBean.getAttributeAsList("FILTER_PARAMETER"));
		}
		addHiddens();
	}
	
	private void addHiddens() {
		for (Object hid : _layout.getAttributeAsList("HIDDENS.PARAMETER")) {
			String parameterName = (String) ((SourceBean)hid).getAttribute("NAME");
			Object parameterValue = getParameterValue((SourceBean)hid);
			_htmlStream.append(getHiddenField(parameterName,parameterValue.toString()));
		} 
	}

	/**
	 * Aggiunge all'HTML i campi hidden (tag input di tipo hidden) prelevandoli dalla lista dei parametri della query.
	 * 
	 * @param parameterList
	 */
	private void addParameterHiddenFields(List parameterList) {
		if (parameterList == null)
			return;
		for (Iterator it = parameterList.iterator(); it.hasNext();) {
			SourceBean parameterBean = (SourceBean) it.next();
			String parameterScope = (String) parameterBean.getAttribute("scope");
			if (parameterScope != null && parameterScope.trim().equalsIgnoreCase("SERVICE_REQUEST")) {
				String parameterName = ((String) parameterBean.getAttribute("value")).toUpperCase();
				// Parameters whose name contains FILTER_ are skipped, and empty or blank request
				// values produce no hidden field.
				if (parameterName.indexOf("FILTER_") < 0) {
					if (parameterName.indexOf("TYPED_SERVICE_REQUEST.") >= 0) {
						// 22 is the length of "TYPED_SERVICE_REQUEST.", so only the part after the
						// prefix is used as the request attribute name.
						parameterName = parameterName.substring(parameterName.indexOf("TYPED_SERVICE_REQUEST.") + 22);
					}
					Object parameterValue = _requestContainer.getServiceRequest().getAttribute(parameterName);
					if (parameterValue != null && parameterValue.toString().trim().length() > 0) {
						_htmlStream.append("\n\t\t" + getHiddenField(parameterName, parameterValue.toString()));
					}
				}
			}
		}

		// A newline is appended even when the list has no SERVICE_REQUEST parameters; a null list
		// appends nothing.
		_htmlStream.append("\n");
	}

	/**
	 * Genera l'HTML relativo alle righe (ROWS) della lista.
	 * 
	 * @throws JspException
	 */
	protected void makeRows() throws JspException {

		SourceBean selectCaption = (SourceBean) _layout.getAttribute("CAPTIONS." + SELECT_CAPTION);
		SourceBean deleteCaption = (SourceBean) _layout.getAttribute("CAPTIONS." + DELETE_CAPTION);
		SourceBean checkboxCaption = (SourceBean) _layout.getAttribute("CAPTIONS." + CHECKBOX_CAPTION);
		List genericCaption = _layout.getAttributeAsList("CAPTIONS." + GENERIC_CAPTION);
		boolean makeLookupCaption = true;
		// A generic caption whose CLASS is SCEGLI already acts as the lookup choice, so no second
		// lookup caption is added.
		for (SourceBean capt : (List<SourceBean>) genericCaption) {
			String classe = (String) capt.getAttributeWithDefault("CLASS");
			if(classe!=null && classe.equalsIgnoreCase("SCEGLI")) {
				makeLookupCaption = false;
			}
		}
		// Add caption Lookup
		String showLookup = (String)_serviceRequest.getAttribute("SHOWLOOKUP");
		if(showLookup!=null && showLookup.equalsIgnoreCase("TRUE") && makeLookupCaption) {
			String lookupName = (String)_serviceRequest.getAttribute("LOOKUPNAME");
			// The list from getAttributeAsList is changed in place; select and delete captions go
			// after the generic ones, so that is their order within each row.
			genericCaption.add(LookupConfigurator.returnCaption(lookupName));
		}
		
		//aggiungo le caption di select ed elimina in coda alle altre caption
		if (selectCaption != null)
			genericCaption.add(selectCaption);
		if (deleteCaption != null)
			genericCaption.add(deleteCaption);
		// With no rows only the caption setup runs, and the table body stays empty.
		SourceBean rowsBean = (SourceBean) _content.getAttribute("PAGED_LIST.ROWS");
		if (rowsBean == null)
			return;

		List rows = rowsBean.getContainedAttributes();

		if (rows != null) {
			SourceBean row = null;
			for (int i = 0; i < rows.size(); i++) {
				
				// we add the rows to the table.
				String rowStyle = i % 2 == 0 ? "pari" : "dispari";
				

				// An adapter, when set, takes precedence; otherwise only SourceBean or XMLObject
				// rows are accepted, and any other type stops rendering with a JspException.
				Object rowObject = ((SourceBeanAttribute) rows.get(i)).getValue();

				if (_adapter != null) { // in questo caso se stiamo usando un adapter, utilizziamo quello parametrizzato per
										// trasformare la risposta in una sourcebean utilizzabile per la jsp.
					row = _adapter.adapt(rowObject);
				}
				else {
					// TODO: rendere multiproducer
					if (rowObject instanceof SourceBean) {
						row = (SourceBean) rowObject;
					} else if (rowObject instanceof XMLObject) {
						try {
							row = SourceBean.fromXMLString(((XMLObject) rowObject).toXML(false));

						} catch (Exception ex) {
							TracerSingleton.log("Spago", 4, "DefaultListTag::makeRows: oggetto riga non valido", ex);
							throw new JspException(ex);
						}
					} else {
						TracerSingleton.log("Spago", 4, "DefaultListTag::makeRows: oggetto riga non valido !");
						throw new JspException("Oggetto riga non valido");
					}
				}
				_htmlStream.append("<tr class=\"" + rowStyle + "\">\n");
				// caption types.
				_htmlStream.append("<td>\n");
				// The generic captions go before the checkbox caption in the same leading cell,
				// lining up with the filter row built by makeIntestazioneCaption.
				makeGenericCaption(genericCaption, row, i); // GENERIC, DELETE, SELECT (add caption order by _layout file)
				makeCaptionCheckBox(checkboxCaption, row); // CHECKBOX
				_htmlStream.append("</td>\n");

				// result columns.
				for (Iterator iter = columns.iterator(); iter.hasNext();) {
					Column element = (Column) iter.next();
					if (element.getType() != null && element.getType().equalsIgnoreCase("checkbox")) {
							makeCheckBoxes(_htmlStream, element, row, i);
					} else
						element.drawRow(_htmlStream, row, i);
				}
               						
				// end of row.
				_htmlStream.append("</tr>\n");
			}
		}
		
	}

	/**
	 * Disegna il CHECKBOX della caption. Valuta una condizione di abilitazione del CHECKBOX: se non e' soddisfatta
	 * disegna l'immagine di riga non selezionabile.
	 * 
	 * @param caption
	 * @param rowBean
	 */
	private void makeCaptionCheckBox(SourceBean caption, SourceBean rowBean) {
		// caption checkbox.
		if (caption != null ) {
			
			boolean isEnabled = testConditionParameter(caption, rowBean);
			if (!isEnabled) {
				String disableImage = (String) caption.getAttribute("disableImage");
				// The row may carry its own DISABLE_MESSAGE; otherwise a fixed Italian text is
				// used.
				String altMessage = (String) rowBean.getAttribute("DISABLE_MESSAGE", "Riga non selezionabile");
				_htmlStream.append("<img src=\"" + disableImage + "\" alt=\"" + escapeAttribute(altMessage) + "\">");
				
			}else {
				String columnValueName = (String) caption.getAttribute("columnValueName");
				String columnnKeyName = (String) caption.getAttribute("columnnKeyName");
				// String concatenation turns a missing key or value into the text "null", which
				// matches neither Y nor S and so stays unchecked.
				String checkBoxName = rowBean.getAttribute(columnnKeyName) + "";
				String checkBoxValue = rowBean.getAttribute(columnValueName) + "";
				_htmlStream.append("      <input name=\"" + escapeAttribute(checkBoxName) + "\" type=\"checkbox\" ");
				// Both Y and S count as checked here; makeCheckBoxes also accepts TRUE.
				if (checkBoxValue.equalsIgnoreCase("Y") || checkBoxValue.equalsIgnoreCase("S")) {
					_htmlStream.append(" checked ");
				}
	
				String onclick = (String) caption.getAttribute("onclick");
				if (onclick != null && onclick.trim().length() > 0)
					_htmlStream.append(" onclick=\"" + onclick + "\" ");
				_htmlStream.append(" >\n");
			}
		}
	}	
	

	/**
	 * Disegna i CHECKBOX per ogni riga della lista.
	 * 
	 * @param bufferToWriteInto
	 * @param column
	 * @param rowBean
	 * @param rowIndex
	 */
	protected void makeCheckBoxes(StringBuffer bufferToWriteInto, Column column, SourceBean rowBean, int rowIndex) {

		// A read-only checkbox is drawn with onclick returning false, so clicks do not change its
		// state.
		String protetto = "return false";// lancio a vuoto da associare all'onClick
		// inizializzo nomeCheckBox
		String nomeCheckBox = column.getName() + "_" + rowIndex + "_" + _moduleName;
		Object fieldObject = rowBean.getAttribute(column.getName());
		AbstractDecorator decorator = column.getDecorator();
		String field = fieldFormat(fieldObject, decorator);
		
		String checked = " ";
		if (field != null) {
			String trimField = field.trim();
			if (trimField.equalsIgnoreCase("S")
					|| trimField.equalsIgnoreCase("Y")
					|| trimField.equalsIgnoreCase("TRUE")) {
				checked = " checked ";
			}
		}

		// se esiste keyName calcolo nomeCheckBox in funzione del dato presente nell'sb.
		if (column.getKeyName() != null && column.getKeyName().length() > 0) {
			// A missing key attribute gives the name "null".
			nomeCheckBox = rowBean.getAttribute(column.getKeyName()) + "";
		}
		if (column.isReadonly() == false) {
			bufferToWriteInto.append("      <td><input name=\"" + escapeAttribute(nomeCheckBox) + "\" type=\"" + column.getType() + "\"" + checked + "></TD>\n");
		} else {
			bufferToWriteInto
					.append("      <td align=\"center\"><input name=\"" + escapeAttribute(nomeCheckBox) + "\" type=\"" + column.getType() + "\"" + checked + " onclick=\"" + protetto + "\"" + "></td>\n");
		}
	}

	/**
	 * Returns null for null input; the five HTML-special characters are replaced so the value
	 * cannot close the attribute.
	 */
	private static String escapeAttribute(String value) {
		if (value == null)
			return null;
		StringBuilder sb = new StringBuilder(value.length());
		for (int k = 0; k < value.length(); k++) {
			char c = value.charAt(k);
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

	
	private void  makeGenericCaption(List captionList, SourceBean rowBean,int rowIndex) throws JspException{
		
		for (int j = 0; j < captionList.size(); j++) {
			// Each row draws from a copy of the caption, so whatever Caption changes while drawing
			// does not leak into the next row.
			SourceBean caption = (SourceBean) ((SourceBean) captionList.get(j)).cloneObject();
			Caption captionTag = new Caption(pageContext, caption, _form);
			captionTag.drawCaption(_htmlStream, rowBean, rowIndex);
		}
	}
	
	
	private String getDefaultLabel(String captionType) {
		if (captionType.equals(SELECT_CAPTION))
			return MessageBundle.getMessage(MSG_CAPTION_SELECT_LABEL);
		else if (captionType.equals(DELETE_CAPTION))
			return MessageBundle.getMessage(MSG_CAPTION_DELETE_LABEL);
		else if (captionType.equals(CHECKBOX_CAPTION))
			return MessageBundle.getMessage(MSG_CAPTION_CHECKBOX_SEL);
		else
			return MessageBundle.getMessage(MSG_CAPTION_GENERIC_LABEL);
	}
	
	
	private String getStyleClass(String captionType) {
		if (captionType.equals(SELECT_CAPTION))
			return "edit";
		else if (captionType.equals(DELETE_CAPTION))
			return "delete";
		else
			return "generic";
	}
	
	
	private String getMessage(String captionType) {
		if (captionType.equals(SELECT_CAPTION)) {
			return ("&MESSAGE=DETAIL_SELECT&");
		} else if (captionType.equals(DELETE_CAPTION)) {
			return ("MESSAGE=LIST_DELETE&NAVIGATOR_DISABLED=TRUE&");
		} else
			return ("");
	}
	
	
	private String getQuestion(String captionType) {
		if (captionType.equals(SELECT_CAPTION))
			return MessageBundle.getMessage(MSG_ASK_SELECT);
		else if (captionType.equals(DELETE_CAPTION))
			return MessageBundle.getMessage(MSG_ASK_DELETE);
		else
			return MessageBundle.getMessage(MSG_ASK_GENERIC);
	}

    /*
     * Setter
     */

	public void setAdapterClass(String adapterClass) {
		TracerSingleton.log("Spago", 5, "DefaultListTag::setAdapterClass: adapterClass [" + adapterClass + "]");
		if (adapterClass != null) {
			try {
				// When loading or instantiating the class fails, the error is only logged and the
				// previous adapter, possibly null, stays in place.
				_adapter = (IFaceListItemAdapter) Class.forName(adapterClass).newInstance();
			}
			catch (Exception ex) {
				TracerSingleton.log("Spago", 3, "DefaultListTag::setAdapterClass:", ex);
			}
		}
	}
	
	protected String fieldFormat (Object fieldObject, AbstractDecorator decorator) {
		// A null value renders as a non-breaking space; a BigDecimal prints without an exponent,
		// for example 1E+3 becomes 1000.
		String field = "&nbsp;";	
		if (fieldObject != null) {
			if (fieldObject instanceof BigDecimal) {
				field = ((BigDecimal)fieldObject).toPlainString();
			} else {
				field = fieldObject.toString();
			}
			if (decorator != null){
				try {
					// If the decorator throws, the plain string value computed above is kept.
					field = decorator.decorate(fieldObject);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}		
		}
		return field;
	}

}
