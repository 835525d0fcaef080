package it.eng.spago.tags;

import it.eng.spago.base.SourceBean;
import it.eng.spago.message.MessageBundle;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;

/**
 * Caption di una riga di lista (SELECT_CAPTION, DELETE_CAPTION o CAPTION
 * generica) costruita dalla sua voce di CAPTIONS: un link che richiama il
 * servizio della lista con i PARAMETER della caption valutati sulla riga.
 */
public class Caption extends TagComponent {

	private static final long serialVersionUID = 1L;
	private String label;
	private String styleClass;
	private String question;
	private String message;
	private String confirm;

	public Caption(PageContext pageContext, SourceBean caption, String formName) throws JspException {
		this.setPageContext(pageContext);
		this.setForm(formName);
		this.generalTagInit();
		this.initFromConfig(caption);
	}

	@Override
	public void initFromConfig(SourceBean config) throws JspException {
		_config = config;
		// Defaults are for a generic CAPTION; select and delete captions override them below, and
		// only the delete caption asks for confirmation ("TRUE").
		String labelCode = MSG_CAPTION_GENERIC_LABEL;
		styleClass = "generic";
		question = MSG_ASK_GENERIC;
		message = "";
		confirm = "FALSE";
		if (ListTag.SELECT_CAPTION.equals(config.getName())) {
			labelCode = MSG_CAPTION_SELECT_LABEL;
			styleClass = "edit";
			question = MSG_ASK_SELECT;
			message = "MESSAGE=DETAIL_SELECT&";
		} else if (ListTag.DELETE_CAPTION.equals(config.getName())) {
			labelCode = MSG_CAPTION_DELETE_LABEL;
			styleClass = "delete";
			question = MSG_ASK_DELETE;
			message = "MESSAGE=LIST_DELETE&NAVIGATOR_DISABLED=TRUE&";
			confirm = "TRUE";
		}
		// LABEL and CLASS in the caption entry win over the defaults set above; question holds a
		// message code until the next lines resolve it to text.
		label = (String) config.getAttribute("LABEL", MessageBundle.getMessage(labelCode));
		styleClass = (String) config.getAttribute("CLASS", styleClass);
		question = MessageBundle.getMessage(question);
	}

	@Override
	protected StringBuffer getHtmlStream() throws Exception {
		return null;
	}

	/**
	 * Disegna la caption per la riga: il link se l'utente e' abilitato alla
	 * pagina e la CONDITION e' soddisfatta, altrimenti solo l'immagine.
	 */
	public void drawCaption(StringBuffer bufferToWriteInto, SourceBean row, int rowIndex) throws JspException {
		if (!isVisible())
			return;
		String image = "<img class=\"trasparente\" src=\"" + getResourcePath() + "/spago/img/trasparente.gif\" alt=\"" + label + "\"/>";
		// A caption that is disabled, or whose CONDITION fails on this row, draws the bare image
		// with no link.
		if (!isEnabled() || !testConditionParameter(_config, row)) {
			bufferToWriteInto.append("\t" + image + "\n");
			return;
		}
		// The query string is the caption PARAMETERs valued on this row, then _providerURL, then
		// the MESSAGE part chosen in initFromConfig.
		StringBuffer parameters = getParametersList(_config.getAttributeAsList("PARAMETER"), row);
		parameters.append(_providerURL).append(message);
		bufferToWriteInto.append("<a href=\"#\" class=\"" + styleClass + "\" onclick=\"goConfirm('" + question + "','" + parameters + "','"
				+ confirm + "','FALSE','" + _form + "','PLAIN'); return false;\">" + image + "</a>\n");
	}
}
