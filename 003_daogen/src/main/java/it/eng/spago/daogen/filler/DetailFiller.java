package it.eng.spago.daogen.filler;

import it.eng.spago.base.RequestContainer;
import it.eng.spago.base.ResponseContainer;
import it.eng.spago.base.SourceBean;

import java.io.IOException;
import java.util.HashMap;

import unnamed.ServletException;

/**
 * Filler for detail pages; placeholders take the form "<?Name?>" and must match the template text
 * exactly.
 */
public class DetailFiller extends AbstractFiller {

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

	public DetailFiller(HashMap startMap, RequestContainer requestContainer,
			ResponseContainer responseContainer) {
		// The constructor arguments are not passed on: the parent gets nulls, so _requestContainer
		// stays null and the map is always empty.
		super(null,null,null);
	}

	@Override
	public StringBuffer service(String templateName, SourceBean step)
			throws ServletException, IOException {
		// Always returns null, so callers must handle a null buffer.
		return null;
	}
}
