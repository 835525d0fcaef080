/*
 * Serves two admin tasks chosen by request parameters. A non-blank "list" value prints
 * configuration data; otherwise the Spago configuration is reloaded, and the reply is either a
 * status line or, with dump=true, the reloaded configuration as XML. The static escapeHtml helper
 * is also used by AjaxServlet.
 */
package it.eng.spago.servlet;

import it.eng.spago.base.SourceBean;
import it.eng.spago.configuration.ConfigSingleton;
import it.eng.spago.configuration.SkeletonsManager;
import it.eng.spago.dbaccess.DataConnectionManager;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;

public class ReloadServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;
	
	public ReloadServlet() {
		super();
	}
	
	@Override
	public void service(ServletRequest request, ServletResponse response) throws ServletException, IOException {
		PrintWriter out = response.getWriter();
		String listAction = request.getParameter("list");
		String dump = request.getParameter("dump");
		
		// A missing, empty or whitespace-only list value falls through to a reload.
		if (listAction != null && listAction.trim().length() > 0) {
			listData(listAction, out);
		} else {
			reloadConfig(out, dump);
		}

		// The writer is closed after either branch, ending the reply.
		out.close();
	}
	
	/**
	 * Elenco dati in configurazione.
	 * Scrive nel PrintWriter i dati richiesti dalla lista indicata.
	 * @param listAction
	 * @param out
	 */
	private void listData(String listAction, PrintWriter out) {
		// Matching trims the value and ignores case, so " module_name " also works.
		if (listAction.trim().equalsIgnoreCase("MODULE_NAME")) {
			List<SourceBean> pageList =
				ConfigSingleton.getInstance().getAttributeAsList("PAGES.PAGE");
			
			for (SourceBean pageBean : pageList) {
				String moduleIndexKey;
				// Pages holding a GRAPH element keep their modules under GRAPH.MODULES.MODULE
				// instead of MODULES.MODULE.
				if (pageBean.containsAttribute("GRAPH")) {
					moduleIndexKey = "GRAPH.MODULES.MODULE";
				} else {
					moduleIndexKey = "MODULES.MODULE";
				}
				
				List<SourceBean> moduleList =
					pageBean.getAttributeAsList(moduleIndexKey);
				
				for (SourceBean moduleBean : moduleList) {
					// One line per module, e.g. "home - menu" for page home with module menu.
					out.println(pageBean.getAttribute("name") + " - "+ moduleBean.getAttribute("name"));
				}
			}
		} else {
			// The unknown value is escaped before being echoed back.
			out.println("Parametro " + escapeHtml(listAction) + " NON implementato.");
			out.println("Vedere il mentodo ReloadServlet:listData per quelli implementati.");
		}
	}

	/**
	 * Replaces the five HTML-special characters with entities and copies every other character;
	 * "a<b&" becomes "a&lt;b&amp;". A null value throws NullPointerException.
	 */
	static String escapeHtml(String value) {
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '&': sb.append("&amp;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Ricarica la configurazione di Spago rilasciando prima le connessioni
	 * e la configurazione ed effettuando il merge della configurazione con gli skeletons
	 * 
	 * @param out
	 * @param dump
	 */
	private void reloadConfig(PrintWriter out, String dump) {
		try {
			// Connections are released before the configuration, and both before skeletons are
			// merged into a fresh configuration.
			DataConnectionManager.release();
			ConfigSingleton.release();
			// A false result stops here, so no dump or success line is written.
			if (!SkeletonsManager.mergeConfiguration()) {
				System.out.println("ConfigServlet::init: Error in add Skeletons");
				out.println("Configuration not reloaded: error in add Skeletons");
				return;
			}
		} catch (Exception ex) {
			// The exception message is the only reply; a null message prints "null".
			out.println(ex.getMessage());
			return;
		}
		
		if (dump != null && dump.equalsIgnoreCase("true")) {
			// getInstance here returns the configuration just rebuilt by the merge.
			out.println(ConfigSingleton.getInstance().toXML());
		} else {
			out.println("Configuration reloaded successfully");	
		}
	}
}
