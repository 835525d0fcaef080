/*
 * Renders an HTML select from the paged-list rows of an action's or module's response.
 * getHtmlStream starts a new buffer and runs initTag, which picks the content bean and
 * configuration for the named action or module. It then runs makeCombo, which writes one option
 * per row and marks as selected the rows whose value matches the current request or response
 * value. Tag attributes arrive through setters, and each setter logs its value at level 5 before
 * storing it.
 */
package it.eng.spago.tags;

import it.eng.spago.base.SourceBean;
import it.eng.spago.tracing.TracerSingleton;

import java.util.List;

import javax.servlet.jsp.JspException;

public class ComboTag extends AbstractStandardTag {

    private static final long serialVersionUID = 1L;

    protected String 		_actionName = null;

    protected String 		_moduleName = null;

    protected Boolean 		_blankValue = null;

    /**
     * Name of the row attribute that supplies each option's value; _label likewise names the
     * attribute for the option text.
     */
    protected String  		_value = null;
    
    protected String  	    _label = null;

    protected String 		_style = null;

    protected String		_selectAction = null;

    protected String 		_name = null;

    protected StringBuffer	_htmlStream = null;

    protected SourceBean     _layout = null;

    /**
     * Query-string prefix ending in "&", built in initTag from the action or from the page and
     * module.
     */
    protected String     _providerURL  = null;

    protected String     _serviceName = null;

    /**
     * Bean expected to hold PAGED_LIST.ROWS; it is chosen in initTag.
     */
    protected SourceBean    _content = null;

    @Override
    protected StringBuffer getHtmlStream() throws Exception {
        // A new buffer on each call keeps repeated renders from accumulating output; initTag must
        // run before makeCombo, which reads _content.
        _htmlStream = new StringBuffer();
        initTag();
        makeCombo();
        return _htmlStream;

    }

    private void makeCombo() throws Exception {
        _htmlStream.append("<select class=\"combo\" name=\"" + _name + "\" ");
        if ((_style != null) && (_style.length() > 0))
            _htmlStream.append(" style=\"" + _style + "\" ");
        if ((_selectAction != null) && (_selectAction.trim().length() > 0))
            _htmlStream.append(" onchange=\"" + _selectAction + "\" ");
        _htmlStream.append(">\n");

    // A null blankValue counts as false, so the blank option appears only when the attribute is
    // explicitly true.
    if (Boolean.TRUE.equals(_blankValue)) {
            _htmlStream.append("\t<option value=\"\"></option>\n");
        }
    	
    	// With no content or no rows, the output is an empty select.
    	if (_content != null) {
    		SourceBean rowsBean = (SourceBean) _content.getAttribute("PAGED_LIST.ROWS");
        	if (rowsBean != null) {
	    	   String selected = ""; 
	  	  	   // The current choice comes from the request, then the response, then defaults to
	  	  	   // the empty string.
	  	  	   String oldValue = (String) _serviceRequest.getAttribute(_name);
	  	  	   if (oldValue == null) oldValue = (String) _serviceResponse.getAttribute(_name);
	  	  	   if (oldValue == null) oldValue = "";
	     	   List rows = rowsBean.getAttributeAsList("ROW");
		       for (int i=0; i<rows.size(); i++) {
		            SourceBean rowBean = (SourceBean)rows.get(i);
		            // An unset or blank _value or _label yields "" for every row, so with no
		            // current choice every option is marked selected.
		            String value = ((_value != null) && (_value.trim().length() > 0)? ((String)rowBean.getAttribute(_value)):"");
		            String label = ((_label != null) && (_label.trim().length() > 0)? ((String)rowBean.getAttribute(_label)):""); 
		            // The match is case-insensitive, so "abc" selects a row whose value is "ABC",
		            // and any number of rows can be marked.
		            if (oldValue.equalsIgnoreCase(value))
		            	selected = " selected ";
		            else selected = " ";
		            _htmlStream.append("\t<option value=\"" + escapeHtml(value) + "\" "+ selected + " >");
		            _htmlStream.append( escapeHtml(label) + "</option>\n");
		       } //for
        	} //if
        } //if
    	
        _htmlStream.append("</select>\n");
    } //makeCombo

    // escapes the characters with a special meaning inside HTML text and attribute values
    private static String escapeHtml(String value) {
        if (value == null)
            return null;
        // "&" goes first so the entities added later are not escaped twice; null stays null.
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&#39;");
    }

    @Override
    protected int initTag() throws JspException {
        // An action name takes precedence over a module name; when neither is set, the error is
        // logged and a JspException is thrown.
        if (_actionName != null) {
            _serviceName = _actionName;
            // For an action the whole response is the content, while for a module it is the
            // response attribute named after the module.
            _content = _serviceResponse;
            SourceBean actionBean = 
        		(SourceBean)configure.getFilteredSourceBeanAttribute("ACTIONS.ACTION", "NAME", _actionName);
            _layout   = (SourceBean)actionBean.getAttribute("CONFIG");
            // For example, action LIST gives "ACTION_NAME=LIST&", and module M on page P gives
            // "PAGE=P&MODULE=M&".
            _providerURL  = "ACTION_NAME=" + _actionName + "&";
        }
        else if (_moduleName != null) {
            _serviceName = _moduleName;
            if (_serviceResponse != null) {
                _content = (SourceBean)_serviceResponse.getAttribute(_moduleName);
            }
            SourceBean moduleBean = 
            	(SourceBean)configure.getFilteredSourceBeanAttribute("MODULES.MODULE", "NAME", _moduleName);
            _layout   = (SourceBean)moduleBean.getAttribute("CONFIG");
            String pageName = (String)_serviceRequest.getAttribute("PAGE");
            _providerURL = "PAGE=" + pageName + "&MODULE=" + _moduleName + "&";
        }
        else {
            TracerSingleton.log("Spago",
                                4,
                                "DefaultDetailTag::doStartTag:: service name non specificato !");
            throw new JspException("Business name non specificato !");
        }
        return SKIP_BODY;
    }

  
	@Override
	public void setActionName(String actionName) {
		TracerSingleton.log("Spago",
                5,
                this.getClass().getName() + "::setActionName: actionName [" + actionName + "]");
		_actionName = actionName;
	}

	@Override
	public void setModuleName(String moduleName) {
		TracerSingleton.log("Spago",
                5,
                this.getClass().getName() + "::setModuleName: moduleName [" + moduleName + "]");
        _moduleName = moduleName;
	}
   
	/**
	 * The parameter is a Boolean, so when the attribute is absent the field stays null.
	 */
	public void setBlankValue(Boolean blankValue) {
		TracerSingleton.log("Spago",
                5,
                this.getClass().getName() + "::setblankValue: blankValue [" + blankValue + "]");	
		_blankValue = blankValue;
	}
	
    public void setLabel(String label) {
        TracerSingleton.log("Spago",
                5,
                this.getClass().getName() + "::setLabel: label [" + label + "]");
        _label = label;
    }

    public void setValue(String value) {
        TracerSingleton.log("Spago",
                5,
                this.getClass().getName() + "::setValue: value [" + value + "]");
        _value = value;
    }
        

    public void setStyle(String style) {
        TracerSingleton.log("Spago",
                5,
                this.getClass().getName() + "::setStyle: style [" + style + "]");
        _style = style;
    }
    

    public void setSelectAction(String selectAction) {
        TracerSingleton.log("Spago",
                5,
                this.getClass().getName() + "::setSelectAction: selectAction [" + selectAction + "]");
        _selectAction = selectAction;
    }
    

    public void setName(String name) {
        TracerSingleton.log("Spago",
                5,
                this.getClass().getName() + "::setName: name [" + name + "]");
        _name = name;
    }
    
    
}
