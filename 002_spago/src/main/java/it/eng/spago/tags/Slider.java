/*
 * Renders a pager for a paged list held in _content. It reads PAGED_LIST.PAGE_NUMBER, PAGES_NUMBER
 * and PAGE_SIZE, then emits a div holding one table row. The row has first, previous, next and
 * last buttons, a page field showing "n di m", a go-to-page button and a page-size field. Enabled
 * buttons run the client-side verificaPaginatore check and then callPagination with _pageName, the
 * button's message and _form. Nothing at all is emitted when _content is null.
 */
package it.eng.spago.tags;

import javax.servlet.jsp.JspException;

public class Slider extends AbstractStandardTag {

	private static final long serialVersionUID = -5146192688133361672L;

	private String styleClass;

	public void setStyleClass(String styleClass) {
		this.styleClass = styleClass;
	}

	protected StringBuffer getHtmlStream() throws Exception {

		StringBuffer htmlStream = new StringBuffer();
		if (_content != null) {
			makeNavigationButton(htmlStream);
		}
		return htmlStream;

	}

	protected void makeNavigationButton(StringBuffer htmlStream) throws JspException {
		// These defaults of 1 stand whenever an attribute is blank or fails to parse.
		int pagesNumber = 1;
		int pageNumber = 1;
		int prevPage = 1;
		int nextPage = 1;
		htmlStream.append("<div id=\"" + id + "\" class=\"" + styleClass + "\" >");
		htmlStream.append("<table>");

		htmlStream.append("<tr>");

		// ottengo il numero di pagina e il numero di pagine
		String pageNumberString = "";
		String pagesNumberString = "";
		String pageSizeString = "";
		try {
			// A missing attribute reads as "1". A blank one keeps the default, because of the trim
			// check.
			pageNumberString = (String) _content.getAttribute("PAGED_LIST.PAGE_NUMBER", "1");
			if (pageNumberString.trim().length() > 0)
				pageNumber = Integer.parseInt(pageNumberString);
			pagesNumberString = (String) _content.getAttribute("PAGED_LIST.PAGES_NUMBER", "1");
			if (pagesNumberString.trim().length() > 0)
				pagesNumber = Integer.parseInt(pagesNumberString);
			pageSizeString = (String) _content.getAttribute("PAGED_LIST.PAGE_SIZE", "");

			// The neighbours are clamped to the valid range: on page 1 of 3, prev is 1 and next is
			// 2; on page 3 of 3, prev is 2 and next stays 3.
			prevPage = pageNumber - 1;
			if (prevPage < 1)
				prevPage = 1;
			nextPage = pageNumber + 1;
			if (nextPage > pagesNumber)
				nextPage = pagesNumber;

		} catch (NumberFormatException nfe) {

		} catch (NullPointerException npe) {

		}

		// pulsante VAI ALLA PRIMA PAGINA
		htmlStream.append(getHtml4Navigation(pageNumber > 1, "paginaprima", "VAI ALLA PRIMA PAGINA", "LIST_FIRST", "onclick=\"javascript:document.getElementById('paginatore" + _form + "').value='1';if (verificaPaginatore(this,'" + _form + "'))"));

		// pulsante VAI A PAGINA PRECEDENTE
		htmlStream.append(getHtml4Navigation(pageNumber > 1, "paginaprecedente", "VAI A PAGINA " + prevPage, "LIST_PAGE&LIST_PAGE=" + prevPage, "onclick=\"javascript:document.getElementById('paginatore" + _form + "').value='" + prevPage + "';if (verificaPaginatore(this,'" + _form + "'))"));

		// pulsante VAI A PAGINA SUCCESSIVA
		htmlStream.append(getHtml4Navigation(pagesNumber > pageNumber, "paginasuccessiva", "VAI A PAGINA " + nextPage, "LIST_PAGE&LIST_PAGE=" + nextPage, "onclick=\"javascript:document.getElementById('paginatore" + _form + "').value='" + nextPage + "';if (verificaPaginatore(this,'" + _form + "'))"));

		// pulsante VAI A PAGINA ULTIMA
		htmlStream.append(getHtml4Navigation(pagesNumber > pageNumber, "paginaultima", "VAI ALL'ULTIMA PAGINA", "LIST_PAGE&LIST_PAGE=" + pagesNumber, "onclick=\"javascript:document.getElementById('paginatore" + _form + "').value='" + pagesNumber + "';if (verificaPaginatore(this,'" + _form + "'))"));

		// With several pages the field shows, for example, "2 di 5". With one page it is empty,
		// read-only and disabled, and the go-to-page button is also rendered disabled.
		if (pagesNumber > 1)
			htmlStream.append("<td class=\"iPage\"><input type=\"text\" id=\"paginatore" + _form + "\" name=\"paginatore\" class=\"iPage\" value=\"" + pageNumber + " di " + pagesNumber + "\" size=\"15%\">" + "</td>\n");

		else
			htmlStream.append("<td class=\"iPage\"><input type=\"text\" id=\"paginatore" + _form + "\" name=\"paginatore\" class=\"iPage\" value=\"" + "\" size=\"15%\" " + "readonly disabled>" + "</td>\n");
		// pulsante VAI A PAGINA SPECIFICA
		htmlStream.append(getHtml4Navigation(pagesNumber > 1, "paginaspecifica", "VAI A PAGINA ", "LIST_PAGE&LIST_PAGE='+document.getElementById('paginatore" + _form + "').value+'", "onclick=\"javascript:if (verificaPaginatore(this,'" + _form + "'))"));

		// form dove immettere la numerosita' delle pagine
		htmlStream.append("<td class=\"rownum\"><input class=\"iPage\" type=\"text\" id=\"PAGE_SIZE" + _form + "\" name=\"PAGE_SIZE" + _form + "\" value=\"" + pageSizeString + "\" max_length=\"5\" size=\"3\"></td>");

		htmlStream.append("</tr>");
		htmlStream.append("</table>");
		htmlStream.append("</div>");

	}

	/**
	 * Compone la parte di html relativa ad ogni pulsante
	 * 
	 * @param enable
	 *            abilitato
	 * @param className
	 *            classe del pulsante
	 * @param alt
	 *            descrizione pulsante
	 * @param message
	 *            chiamata
	 * @param javascript
	 *            funzionalità corrispondente al tasto
	 * @return html
	 */
	private String getHtml4Navigation(boolean enable, String className, String alt, String message, String javascript) {
		// Enabled cells swap to className + "Over" on hover. Disabled cells use className +
		// "Disabled" and carry no click handler or alt text.
		String html = "";
		if (enable) {
			// The javascript argument ends with an open if(...), which this line completes with
			// the callPagination call and the closing quote of onclick. The message goes inside
			// single quotes, which is how the go-to-page button splices in the field's value at
			// click time.
			html = "<td class=\"" + className + "\" " + "onmouseover=\"this.className='" + className + "Over'\" " + "onmouseout=\"this.className='" + className + "'\"><img border=\"0\" " + "src=\"" + getResourcePath() + "/spago/img/trasparente.gif\" " + "alt=\"" + alt + "\" " + "title=\"" + alt + "\" " + javascript + "callPagination('" + _pageName + "','" + message + "','" + _form + "');\"" + "></td>\n";
		} else
			html = "<td class=\"" + className + "Disabled\">" + "<img border=\"0\" " + "src=\"" + getResourcePath() + "/spago/img/trasparente.gif\" " + "></td>\n";

		return html;
	}

}
