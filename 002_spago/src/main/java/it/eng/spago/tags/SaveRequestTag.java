package it.eng.spago.tags;

import it.eng.spago.base.SourceBeanAttribute;

import java.util.Iterator;
import java.util.List;

/**
 * SaveRequestTag: memorizza nei campi "hidden" i precedenti parametri inseriti
 * sul filtro
 * 
 */

public class SaveRequestTag extends AbstractStandardTag {
	private static final long serialVersionUID = -5317853272899078189L;
	StringBuffer _htmlStream = null;

	
	/**
	 * Metodo chiamato quando viene trovato in un jsp un tag filtro o un tag di
	 * page. Salva il codice html in una variabile di istanza privata
	 */
	protected StringBuffer getHtmlStream() throws Exception {
		// A new buffer on every call, so output from an earlier use of the tag instance is not
		// repeated.
		_htmlStream = new StringBuffer();
		saveRequestParameter();
		return _htmlStream;
	}

	
	/**
	 * Memorizza nei campi nascosti i parametri della precedente richiesta.
	 * 
	 * @throws Exception
	 */
	protected void saveRequestParameter() throws Exception {
		List listaRequest = _serviceRequest.getContainedAttributes();
		if (listaRequest == null)
			return;
		Iterator iter = listaRequest.iterator();
		
		// These framework control parameters are never written back as hidden fields. Keys are
		// upper-cased before the check, so the match ignores case.
		String excludeKey = "ACTION_NAME,MODULE,PAGE,NAVIGATOR_DISABLED,AJAX,MESSAGE";
		excludeKey += ",ENABLE_PARAMETER,FLASH,NEW_SESSION,SPAGO_TOKEN,LIST_PAGE";
		excludeKey += ",DETAIL_NEW,DETAIL_INSERT,DETAIL_SELECT,DETAIL_UPDATE,SERVICE_MODE";
		excludeKey += ",INSERT,UPDATE,SELECT,DELETE,TYPED_SERVICE_REQUEST";
		while (iter.hasNext()) {
			Object obj = iter.next();
			if (obj instanceof SourceBeanAttribute) {
				String key = ((SourceBeanAttribute) obj).getKey().toUpperCase();
					
				// Wrapping both sides in commas matches whole names only. "PAGE" is excluded, but
				// "PAGE_SIZE" is not.
				if (("," + excludeKey + ",").indexOf("," + key + ",") == -1 ) {
						String value = ((SourceBeanAttribute) obj).getValue().toString().trim();
						// Values are trimmed, and blank ones get no hidden field. The field name
						// is the upper-cased key.
						if (value.length() > 0)
							_htmlStream.append("\n<input type=\"hidden\" name=\"" + escapeAttribute(key) + "\" id=\"" + escapeAttribute(key) + "\" value=\"" + escapeAttribute(value) + "\">");
				}
			}
		}
		
	}

	/**
	 * Codifica i caratteri speciali per l'uso in un attributo html.
	 */
	private static String escapeAttribute(String text) {
		// "&" goes first so the entities made by the later replacements are not escaped again.
		return text.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
