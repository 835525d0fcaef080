/*
 * Builds an HTML menu from configuration. getHtmlStream picks the MENUS.APPLICATION entry whose
 * NAME equals the application attribute, and makeMenu wraps each of its MENU children in a single
 * ul element. makeItem then recurses through the SUBMENU children, emitting one li element per
 * item through getHREF. isUserInRole returns true here, so every item is rendered unless a
 * subclass overrides it.
 */
package it.eng.spago.tags;

import it.eng.spago.base.SourceBean;

import java.util.Iterator;

public class MenuTag extends AbstractStandardTag {

	private static final long serialVersionUID = 1L;
	protected String application = null;

	protected StringBuffer getHtmlStream() throws Exception {
		SourceBean menuBean = (SourceBean) configure.getFilteredSourceBeanAttribute("MENUS.APPLICATION", "NAME", application);
		return makeMenu(menuBean);
	}

	protected StringBuffer makeMenu(SourceBean menuBean) throws Exception {
		StringBuffer outStream = new StringBuffer();
		Iterator itListMenu = menuBean.getAttributeAsList("MENU").iterator();
		int menuIndex = 0;
		outStream.append("<ul id=\"menu\">\n");
		while (itListMenu.hasNext()) {
			// Each top-level menu gets an index 100 apart: the first is 100, the second 200.
			menuIndex = menuIndex + 100;
			outStream.append(makeItem((SourceBean) itListMenu.next(), 0, menuIndex));
		}
		outStream.append("</ul>\n");
		return outStream;
	}

	protected StringBuffer makeItem(SourceBean menuItem, int level, int menuIndex) throws Exception {
		StringBuffer outStream = new StringBuffer();

		// An empty buffer drops both this item and all of its submenus.
		if (!this.isUserInRole(menuItem))
			return outStream;

		menuItem.setDefaultPath("DEFAULT." + this.getRequestType() + ".MENUS.APPLICATION.MENU.SUBMENU");

		outStream.append(getHREF((String) menuItem.getAttribute("NAME"), getUrl((String) menuItem.getAttribute("URL"), menuIndex), (String) menuItem.getAttributeWithDefault("ALT")));

		// Only top-level items open an ol, so items at level 2 and deeper land as flat siblings
		// inside their top-level parent's list.
		if (level == 0) {
			outStream.append("<ol class=\"active\">\n");
		}

		Iterator itListMenu = menuItem.getAttributeAsList("SUBMENU").iterator();
		while (itListMenu.hasNext()) {
			// Post-increment: the first child gets the parent's index (for example 100), the next
			// one 101.
			outStream.append(makeItem((SourceBean) itListMenu.next(), level + 1, menuIndex++));
		}

		if (level == 0) {
			outStream.append("</ol>\n");
		}

		return outStream;
	}

	private String getUrl(String baseUrl, int levelIndex) {
		String url = baseUrl;
		if (baseUrl != null) {
			String stprocParameter = "AF_STPROC=1";
			// A '?' after position 0 means a query is present, so "a.jsp?X=1" becomes
			// "a.jsp?X=1&AF_STPROC=1" and "a.jsp" becomes "a.jsp?AF_STPROC=1".
			if (baseUrl.indexOf('?') > 0)
				url += ("&" + stprocParameter);
			else
				url += ("?" + stprocParameter);
		}
		return url;
	}

	protected boolean isUserInRole(SourceBean menuItem) throws Exception {
		return true;
	}

	protected String getHREF(String menuName, String menuUrl, String menuTitle) {
		String html = "<li>";

		// Without a URL the item is a plain text label rather than a link.
		if (menuUrl == null) {
			html += menuName;
		} else {
			html += "- <a href=\"" + menuUrl + "\"" + " title=\"" + menuTitle + "\"" + " onclick=\"impostaSpecia(this)\"" + " alt=\"" + menuName + "\">" + menuName + "</a>";
		}

		html += "</li>\n";

		return html;
	}

	public void setApplication(String application) {
		this.application = application;
	}

}
