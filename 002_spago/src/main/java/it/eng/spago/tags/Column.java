/*
 * Holds one list column's settings, read from its configuration bean, and writes HTML for it into
 * a StringBuffer the caller passes in: a header cell, a filter cell, and one data cell per row.
 * The constructor binds the page context, runs the general tag setup and then initFromConfig, so
 * the decorator exists before any draw method runs. A layout caller can merge headers through
 * setColspanned, setCurColspan and resizeTitle, which affect only the header output. drawFilterBox
 * reads the filter value, selection criterion and order state from the request, and can change
 * readonly while it draws.
 */
package it.eng.spago.tags;

import it.eng.spago.base.SourceBean;
import it.eng.spago.decorators.AbstractDecorator;
import it.eng.spago.decorators.DecoratorFactory;
import it.eng.spago.message.MessageBundle;
import it.eng.spago.tracing.TracerSingleton;
import it.eng.spago.util.ContextScooping;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;

public class Column extends TagComponent implements IConditionalTag {
	private static final long serialVersionUID = 1L;
	private String name;
	private String label;
	private boolean noFilter;
	private boolean readonly;
	/**
	 * When true, drawHeader writes nothing, so a neighbouring header can cover this column.
	 */
	private boolean colspanned;
	private String type;
	private String width;
	/**
	 * Header width; it starts equal to width and only resizeTitle or setTitleWidth change it,
	 * while the filter cell keeps using width.
	 */
	private String titleWidth;
	private String widget;
	private String filterSize;
	private String filterMaxLength;
	private List options;
	private AbstractDecorator decorator;
	private SourceBean sourceQuery;
	private String keyName;
	private String disableImage;

	private int prevColspan = 0;
	/**
	 * Colspan written on the header cell; zero or less writes no colspan attribute.
	 */
	private int curColspan = 0;

	public void setCurColspan(int curColspan) {
		this.curColspan = curColspan;
	}

	public Column(PageContext pageContext, SourceBean column) throws JspException {
		this.setPageContext(pageContext);
		this.generalTagInit();
		// initFromConfig runs last because it passes _requestContainer to the decorator factory.
		this.initFromConfig(column);
	}

	@Override
	public void initFromConfig(SourceBean config) throws JspException {
		// The default path is built from the request type and is used by the
		// getAttributeWithDefault lookups below.
		config.setDefaultPath("DEFAULT." + this.getRequestType() + ".CONFIG.COLUMNS.COLUMN");
		name = (String) config.getAttribute("NAME");
		// The label defaults to the message for the column name, then is trimmed and upper-cased;
		// drawFilterBox also uses it to name the SELECT_ parameter, so a label of "Code" reads
		// SELECT_CODE.
		label = ((String) config.getAttribute("LABEL", MessageBundle.getMessage(name))).trim().toUpperCase();
		width = (String) config.getAttribute("WIDTH");
		titleWidth=width;
		keyName = (String) config.getAttribute("KEYNAME");
		disableImage = (String) config.getAttribute("disable_image");

		// A missing flag defaults to "false", and any text other than "true" in any case also
		// gives false.
		noFilter = Boolean.parseBoolean((String) config.getAttribute("noFilter", "false"));
		readonly =Boolean.parseBoolean((String) config.getAttribute("readonly","false"));

		widget = (String) config.getAttributeWithDefault("FILTER.widget");
		// A DATE decorator forces the calendar widget, whatever FILTER.widget says.
		if (((String) config.getAttribute("DECORATOR", "TEXT")).equalsIgnoreCase("DATE")) {
			widget = "CALENDAR";
		}
		filterSize = (String) config.getAttributeWithDefault("FILTER.SIZE");
		filterMaxLength = (String) config.getAttributeWithDefault("FILTER.MAXLENGTH");
		type = (String) config.getAttribute("type");
		options = config.getAttributeAsList("FILTER.OPTION");
		sourceQuery = (SourceBean) config.getAttribute("FILTER.SELECT_QUERY");
		String decoratorName = (String) config.getAttribute("decorator");
		try {
			// A failed decorator lookup is logged and rethrown as JspException, so the column
			// cannot be built.
			decorator = DecoratorFactory.getInstance().getDecorator(decoratorName, _requestContainer);
		} catch (Exception ex) {
			TracerSingleton.log("Spago", 4,
					"DefaultListTag::makeRows: decorator [" + decoratorName + "] non valido: ", ex);
			throw new JspException(ex);
		}
	}

	@Override
	protected StringBuffer getHtmlStream() throws Exception {
		return null;
	}

	/**
	 * For example, curColspan 2 and titleWidth "30%" give <th class="ordina" colspan="2"
	 * width="30%">LABEL</th>.
	 */
	public void drawHeader(StringBuffer bufferToWriteInto) {
		if (!colspanned) {
			String colspan = "";
			if (curColspan > 0)
				colspan = " colspan=\"" + curColspan + "\"";
			bufferToWriteInto.append("\t<th class=\"ordina\"" + colspan + " width=\"" + titleWidth + "\">" + label + "</th>\n");
		}
	}

	public void drawFilterBox(StringBuffer bufferToWriteInto) throws JspException {
		String larghezzaColonna = "";

		if ((width != null) && (width.trim().length() > 0))
			larghezzaColonna = "width=\"" + width + "\"";
		bufferToWriteInto.append("\t<td " + larghezzaColonna + ">\r\n");
		// Columns without a filter, or whose type is not "field", get an empty cell; the others
		// get a nested table with the criterion image, the filter input, hidden state fields and
		// the order image.
		if (!noFilter && type.equalsIgnoreCase("field")) {

			if (type.equalsIgnoreCase("field")) {
				String filterSizeHtml = "";
				String filterMaxLengthHtml = "";

				if ((filterSize != null) && (filterSize.trim().length() > 0))
					filterSizeHtml = "size=\"" + filterSize + "\"";
				if ((filterMaxLength != null) && (filterMaxLength.trim().length() > 0))
					filterMaxLengthHtml = "maxlength=\"" + filterMaxLength + "\"";
				String filterName = "FILTER_" + name;
				// This is the empty string, never null, when the parameter is absent.
				String filterValue = loadFilterValue(filterName);
				String selectCriteria = (String) _serviceRequest.getAttribute("SELECT_" + label);

				// With no filter value the criterion is treated as NONE, so no hidden SELECT_
				// field is written.
				if ((filterValue == null) || (filterValue.length() == 0)) {
					selectCriteria = "NONE";
				}

				String ajaxValue = (String) _serviceRequest.getAttribute("AJAX");

				// The hidden criterion field is written only outside AJAX requests.
				if ((ajaxValue == null) && (selectCriteria != null) && !(selectCriteria.equalsIgnoreCase("NONE"))) {
					bufferToWriteInto.append(getHiddenField("SELECT_" + label, selectCriteria));
				}

				// In a lookup action, a column not configured readonly becomes readonly when
				// READONLY_<name> is present in the content or the request; readonly is a field,
				// so the change lasts beyond this call.
				if (isLookupAction() && !readonly) {
					readonly = _content.getAttribute("READONLY_" + name) != null;
					if(!readonly)
						readonly = _serviceRequest.getAttribute("READONLY_" + name) != null;
				}

				String _cheId = "cell_select_" + filterName;
				String _ordId = "cell_ordina_" + filterName;
				// For name CODE: _cheId is cell_select_FILTER_CODE, _newId is SELECT_CODE,
				// _newIdforOrder is ORDER_CODE.
				String _newId = _cheId.replace("cell_select_FILTER_", "SELECT_");
				String _newIdforOrder = _cheId.replace("cell_select_FILTER_", "ORDER_");

				// create the table to diplay text and related image at same time
				bufferToWriteInto.append("<table width=\"100%\" class=\"forselect\">");
				bufferToWriteInto.append("<tr class=\"forselect\">");

				// These values are escaped because they go into attribute values and image file
				// names.
				String newIdValue = escapeHtml((String) _serviceRequest.getAttribute(_newId, ""));
				String newIdForOrderValue = escapeHtml((String) _serviceRequest.getAttribute(_newIdforOrder, ""));
				String classId = "Select";
				String classIdOrder = "order";

				// For example, SELECT_CODE=EQ with a non-empty filter shows Select_EQ.gif; an
				// empty criterion or an empty filter shows Select_none.gif.
				if (newIdValue.equals("") == false && (filterValue != null && filterValue.length() > 0)) {
					classId = classId + "_" + newIdValue;
				} else {
					classId = classId + "_none";
				}

				// An empty order value gives Order.gif, and "ASC" gives OrderASC.gif.
				if (newIdForOrderValue.equals("") == true) {
					classIdOrder = classIdOrder;
				} else {
					classIdOrder = classIdOrder + newIdForOrderValue;
				}


				// first cell: image showing the selection criterion
				bufferToWriteInto.append("<td width=\"19px\" class=\"forselect\" >");
				bufferToWriteInto.append("<img border=\"0\" id=\"" + _cheId + "\" name=\"" + _cheId + "\" class=\"select\" src=\"" + getResourcePath()
						+ "/spago/img/1024/" + classId + ".gif\" >");
				bufferToWriteInto.append("</td>");

				// add the filter (text, combo o calendar)
				bufferToWriteInto.append("<td width=\"100%\" class=\"forselect\">");

				// An empty filter is always editable and overrides the readonly flag.
				if ((filterValue == null) || (filterValue.length() == 0)) {
					readonly=false;
				}

				// Any widget other than TEXT, CALENDAR or COMBO writes no input, only the hidden
				// fields.
				if (widget.equalsIgnoreCase("TEXT")) {
					bufferToWriteInto.append("<input type=\"text\" " + (readonly ? "readonly" : "") + " style=\"width:100%;text-transform:uppercase\"" + " name=\""
							+ filterName + "\"" + filterSizeHtml + filterMaxLengthHtml + " onkeyup=\"this.value=this.value.toUpperCase();\"" + " value=\""
							+ escapeHtml(filterValue) + "\">");
				} else if (widget.equalsIgnoreCase("CALENDAR")) {
					try {
						AbstractDecorator dateDecorator = DecoratorFactory.getInstance().getDecorator("DATE", _requestContainer);
						// The calendar value is reformatted through the DATE decorator; a failure
						// is logged and becomes JspException.
						filterValue = dateDecorator.decorate(filterValue);
					} catch (Exception ex) {
						TracerSingleton.log("Spago", 4,
								"DefaultListTag::makeFilterField: Error formatting DATE for field " + filterName, ex);
						throw new JspException(ex);
					}
					String onClickJS = "";
					// The calendar opens on double-click only when the field is editable.
					if (!readonly) {
						onClickJS = " ondblclick=\"CalendarioArcaStart(event,'" + filterName + "','site','" + "GMAA" + "','" + "-" + "')\"";
					}
					bufferToWriteInto.append("<input type=\"text\" " + (readonly ? "readonly" : "") + " style=\"width:100%;text-transform:uppercase\"" + " name=\""
							+ filterName + "\"" + onClickJS + " onkeyup=\"this.value=this.value.toUpperCase();\"" + " value=\"" + escapeHtml(filterValue) + "\">");
				} else if (widget.equalsIgnoreCase("COMBO")) {
					// The combo gets its options from the configured list or the select query, run
					// on the layout's POOL.
					bufferToWriteInto.append(getHtml4Combo(filterName, filterValue, null, options, sourceQuery, (String) _layout.getAttribute("POOL"), null));
				}

				// hidden status to mantain the status
				bufferToWriteInto.append("<input type=\"hidden\"  id=\"" + _newId + "\" name=\"" + _newId + "\" value=\"" + newIdValue + "\" />");
				bufferToWriteInto.append("<input type=\"hidden\"  id=\"" + _newIdforOrder + "\" name=\"" + _newIdforOrder + "\" value=\""
						+ newIdForOrderValue + "\"/>");
				
				// close the second cell
				bufferToWriteInto.append("</td>");
				
				// create a cell for images for order
				bufferToWriteInto.append("<td width=\"7px\" class=\"forselect\" >");
				bufferToWriteInto.append("<img class=\"order\" border=\"0\" name=\"" + _ordId + "\" id=\"" + _ordId + "\" src=\"" + getResourcePath()
						+ "/spago/img/1024/Order" + newIdForOrderValue + ".gif\">");
				bufferToWriteInto.append("</td>");
				bufferToWriteInto.append("</tr>");
				bufferToWriteInto.append("</table>");

				bufferToWriteInto.append("\t</td>\r\n");
			}
		} else {
			bufferToWriteInto.append("\t</td>\r\n");
		}

	}

	// escapes the characters with a special meaning inside HTML attribute values
	private static String escapeHtml(String value) {
		if (value == null)
			return null;
		// "&" is replaced first so that the entities added by later replacements are not escaped
		// again: a<"b" becomes a&lt;&quot;b&quot;. A null value stays null.
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&#39;");
	}

	public void drawRow(StringBuffer bufferToWriteInto, SourceBean row, int rowIndex) {
		// --- campo
		Object fieldObject = row.getAttribute(name);
		// The row attribute named after the column is formatted by the decorator, and the cell
		// takes the decorator's CSS class.
		String field = decorator.decorate(fieldObject);
		bufferToWriteInto.append("<td class=\"" + decorator.getCssClass4List() + "\"> " + field + "</td>\n");
	}

	private String loadFilterValue(String colName) {
		// Recuperato il valore dell'elemento tenendo in considerazione la
		// distinzione della tipologia della richiesta.
		Object val = ContextScooping.getScopedParameter(_requestContainer, _responseContainer, colName, "SERVICE_REQUEST", null);
		return val == null ? "" : val.toString();
	}

	/**
	 * Adds widthToAdd only when both widths share a unit: "20%" plus "10%" gives "30%", "100" plus
	 * "50" gives "150", and "20%" plus "50" leaves the width unchanged. A null title width simply
	 * takes widthToAdd. A "%" at position 0 does not count as a percent width, and non-numeric
	 * text throws NumberFormatException.
	 */
	public void resizeTitle(String widthToAdd) {
		if (widthToAdd != null) {
			if (titleWidth != null) {
				if (titleWidth.indexOf("%") > 0) {
					if (widthToAdd.indexOf("%") > 0) {
						titleWidth=""+(Integer.parseInt(titleWidth.substring(0, titleWidth.indexOf("%")))+Integer.parseInt(widthToAdd.substring(0, widthToAdd.indexOf("%"))))+"%";
					}
				} else {
					if (widthToAdd.indexOf("%") <= 0) {
						titleWidth=""+(Integer.parseInt(titleWidth)+Integer.parseInt(widthToAdd));
					}
				}
			} else {
				titleWidth = widthToAdd;
			}
		}
	}

	public void setPrevColspan(int prevColspan) {
		this.prevColspan = prevColspan;
	}

	public void setWidth(String columnWidth) {
		this.width = columnWidth;
	}


	public void setTitleWidth(String titleWidth) {
		this.titleWidth = titleWidth;
	}

	public String getType() {
		return type;
	}

	public static long getSerialVersionUID() {
		return serialVersionUID;
	}

	public String getWidth() {
		return this.width;
	}

	public int getCurColspan() {
		return curColspan;
	}

	public AbstractDecorator getDecorator() {
		return decorator;
	}

	public String getName() {
		return name;
	}

	public String getFilterMaxLength() {
		return filterMaxLength;
	}

	public String getFilterSize() {
		return filterSize;
	}

	public String getKeyName() {
		return keyName;
	}

	public List getOptions() {
		return options;
	}

	public int getPrevColspan() {
		return prevColspan;
	}

	public SourceBean getSourceQuery() {
		return sourceQuery;
	}

	public String getWidget() {
		return widget;
	}

	public String getDisableImage() {
		return disableImage;
	}

	public boolean isNoFilter() {
		return noFilter;
	}

	public boolean isReadonly() {
		return readonly;
	}

	public boolean isColspanned() {
		return colspanned;
	}

	public void setColspanned(boolean colspanned) {
		this.colspanned = colspanned;
	}

	
}
