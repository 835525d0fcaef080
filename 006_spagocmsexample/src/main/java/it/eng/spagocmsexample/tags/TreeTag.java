/*
 * Renders a JSP tag as a JavaScript block that builds a dTree of CMS nodes. doStartTag calls
 * makeTree, which writes the script header and two fixed nodes into the shared _htmlStream buffer.
 * openPath then fetches a node through CmsManager, appends one treeCMS.add call per child and
 * recurses into the child whose name matches the next segment of pathToOpen. The buffer is rebuilt
 * on each start tag and printed whole to the page writer, and pathToOpen must be set before
 * doStartTag for a path to be expanded.
 */
package it.eng.spagocmsexample.tags;

import it.eng.spago.base.RequestContainer;
import it.eng.spago.base.RequestContainerAccess;
import it.eng.spago.base.ResponseContainerAccess;
import it.eng.spago.cms.CmsManager;
import it.eng.spago.cms.CmsNode;
import it.eng.spago.cms.exceptions.OperationExecutionException;
import it.eng.spago.cms.operations.GetOperation;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * The Class TreeTag.
 */
public class TreeTag extends TagSupport {

	/** The _html stream. */
	protected StringBuffer _htmlStream = null;
	
	/** The path to open. */
	protected String pathToOpen = null;

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.servlet.jsp.tagext.Tag#doStartTag()
	 */
	public int doStartTag() throws JspException {
		// The whole script is built before anything is written; makeTree catches its own
		// exceptions, so the closing lines are still appended.
		makeTree();
		try {
			JspWriter out = pageContext.getOut();
			out.print(_htmlStream);
		} catch (IOException ioe) {
			throw new JspException("Imossible to send the stream");
		}
		// The tag produces all its output itself, so any body content is not evaluated.
		return SKIP_BODY;
	}

	/**
	 * Make tree.
	 */
	private void makeTree() {
		// A new buffer per call keeps a reused tag instance from repeating the previous tree.
		_htmlStream = new StringBuffer();
		_htmlStream.append("<script language=\"JavaScript1.2\">\n");
		_htmlStream.append("\tvar nameTree = 'treeCMS';\n");
		_htmlStream.append("\ttreeCMS = new dTree('treeCMS');\n");
		try{
			// Node 0 is the caption with parent -1, and node 1 is the opened "/root" entry;
			// openPath uses "1" as the parent id for the repository root's children.
			_htmlStream.append("\ttreeCMS.add(0,-1,'Content Management System Tree');\n");
			_htmlStream.append("\ttreeCMS.add(1,0,'/root', 'javascript:selectElement(\\'/\\', \\'container\\')', '', '', '../img/folder.gif', '../img/folderopen.gif', true);\n");
			// Example: "/a/b" tokenizes to ["a", "b"] and empty segments are dropped, so "//a"
			// gives ["a"]; a null path or "/" lists only the root's direct children.
			if ((pathToOpen != null) && (!pathToOpen.equals("/"))){
				Vector elements = new Vector();
				StringTokenizer stk = new StringTokenizer(pathToOpen, "/");
				while(stk.hasMoreTokens()){
					elements.add(stk.nextToken());
				}
				openPath("/", elements, 0, "1");
			}else{
				openPath("/", null, 0, "1");
			}
		} catch(Exception e){
			System.out.println(e);
		}
		_htmlStream.append("\tdocument.write(treeCMS);\n");
		_htmlStream.append("</script>\n");
	}

	/**
	 * Open path.
	 * 
	 * @param pathToOpen
	 *            the path to open
	 * @param elements
	 *            the elements
	 * @param indCurEl
	 *            the ind cur el
	 * @param uuidFather
	 *            the uuid father
	 */
	private void openPath(String pathToOpen, List elements, int indCurEl, String uuidFather) {
		try {
			HttpServletRequest httpRequest = (HttpServletRequest) pageContext.getRequest();
			RequestContainer requestContainer = RequestContainerAccess.getRequestContainer(httpRequest);
			ResponseContainerAccess.getResponseContainer(httpRequest);
			requestContainer.getSessionContainer();
			CmsNode cmsnode = null;
			try {
				GetOperation getOp = new GetOperation();
				getOp.setPath(pathToOpen);
				getOp.setRetriveChildsInformation("true");
				getOp.setRetriveContentInformation("true");
				getOp.setRetrivePropertiesInformation("true");
				getOp.setRetriveVersionsInformation("true");
				CmsManager manager = new CmsManager();
				cmsnode = manager.execGetOperation(getOp);
			} catch (OperationExecutionException oee) {
				System.out.println(oee);
			}

			// Stays empty when there is no segment list or the index is past its end, since get
			// then throws and the exception is ignored, so no child is expanded at that level.
			String nameNextEl = "";
			try {
				if ((elements != null) && (elements.get(indCurEl) != null)) {
					nameNextEl = (String) elements.get(indCurEl);
				}
			} catch (Exception e) {

			}

			List childs = cmsnode.getChilds();
			Iterator iter = childs.iterator();
			while (iter.hasNext()) {
				CmsNode child = (CmsNode) iter.next();
				String uuid = child.getUuid();
				String name = child.getName();
				String path = child.getPath();
				// A child without a uuid gets its path's hash code as its dTree id, so the id is
				// never empty when used as a parent reference by deeper nodes.
				if ((uuid == null) || (uuid.trim().equalsIgnoreCase(""))) {
					uuid = String.valueOf(path.hashCode());
				}
				String type = child.getType();
				String img = "";
				String imgOpen = "";
				String flagOpen = "";
				String typeJS = "";
				boolean toOpen = false;
				// A null type falls into the else branch and is shown as a container.
				if ((type != null) && (!type.equalsIgnoreCase("container"))) {
					img = "../img/page.gif";
					typeJS = "content";
				} else {
					img = "../img/folder.gif";
					imgOpen = "../img/folderopen.gif";
					typeJS = "container";
				}

				// The child named like the current path segment is marked open and its own
				// children are loaded below.
				if (name.equals(nameNextEl)) {
					toOpen = true;
					flagOpen = "true";
				}

				// The name is HTML-encoded first and then JavaScript-encoded, so markup characters
				// reach the page as entities inside the string literal.
				_htmlStream.append(new StringBuffer().append("treeCMS.add('").append(escapeJs(uuid)).append("','").append(escapeJs(uuidFather)).append("','").append(escapeJs(escapeHtml(name)))
						.append("', 'javascript:selectElement(\\'").append(escapeJs(escapeJs(path))).append("\\', \\'").append(typeJS)
						.append("\\')', '', '', '").append(img).append("', '").append(imgOpen).append("', '").append(
								flagOpen).append("');\n").toString());
				// The index moves forward before the recursive call, so the child's children are
				// matched against the next segment of the path.
				if (toOpen) {
					indCurEl++;
					openPath(path, elements, indCurEl, uuid);
				}
			}
		} catch (Exception e) {
			System.out.println(e);
		}
	}

	/**
	 * Encodes a value for use inside a JavaScript string literal.
	 * 
	 * @param value
	 *            the value
	 * @return the encoded value
	 */
	private static String escapeJs(String value) {
		// A null value becomes the text "null" through String.valueOf.
		String str = String.valueOf(value);
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if (Character.isLetterOrDigit(c) || " /._-:".indexOf(c) >= 0) {
				sb.append(c);
			} else {
				String hex = Integer.toHexString(c);
				sb.append("\\u");
				for (int j = hex.length(); j < 4; j++) {
					sb.append('0');
				}
				sb.append(hex);
			}
		}
		return sb.toString();
	}

	/**
	 * Encodes a plain text value for use as HTML text.
	 * 
	 * @param value
	 *            the value
	 * @return the encoded value
	 */
	private static String escapeHtml(String value) {
		String str = String.valueOf(value);
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			// Each of these five characters becomes an entity; for example "<x>" becomes
			// "&lt;x&gt;", and all other characters are copied unchanged.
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

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.servlet.jsp.tagext.Tag#doEndTag()
	 */
	public int doEndTag() throws JspException {
		return super.doEndTag();
	}

	/**
	 * Gets the path to open.
	 * 
	 * @return the path to open
	 */
	public String getPathToOpen() {
		return pathToOpen;
	}

	/**
	 * Sets the path to open.
	 * 
	 * @param pathToOpen
	 *            the new path to open
	 */
	public void setPathToOpen(String pathToOpen) {
		// The value is read only when makeTree runs in the next doStartTag.
		this.pathToOpen = pathToOpen;
	}

}
