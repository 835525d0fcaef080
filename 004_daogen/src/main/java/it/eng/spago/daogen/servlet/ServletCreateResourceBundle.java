/*
 * Builds a properties-format text from the nested query result in the inherited `_content`, with
 * one section per table, and shows it in an HTML form together with a proposed file path. Each
 * section has a `#` description line, one `key=value` line per column, one line per field of each
 * decode relation, and a closing blank line. The form posts back to this same servlet with a
 * `WRITE` parameter, which makes `service` hand the edited text and path to the inherited
 * `saveFile`. `service` is synchronized because the text is built in the instance field
 * `_templateFile`, which every request would otherwise share.
 */
package it.eng.spago.daogen.servlet;

import it.eng.spago.base.RequestContainer;
import it.eng.spago.base.SourceBean;
import it.eng.spago.configuration.ConfigSingleton;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ServletCreateResourceBundle extends AbstractServletFileCreate {

	private StringBuffer _templateFile = null;

	@Override
	protected String getOutputFolder() {
		return "DAOGEN.pathResourceBundle";
	}


	/**
	 * Creates and publishes the file.
	 * 
	 * @param httpRequest The Http request
	 * @param httpResponse The Http response
	 */
	protected synchronized void service(HttpServletRequest httpRequest,HttpServletResponse httpResponse) throws ServletException, IOException {
		// Runs on every request, before the save branch, so saves also go through the inherited
		// initialisation.
		init(httpRequest);
		// Set the header of the response and retrieves the writer instance
		setHeader(httpResponse);
		PrintWriter out = httpResponse.getWriter();

		// `WRITE` arrives from the submit button of the form printed below. `saveFile` receives
		// the names of the textarea and text-field parameters that carry the text and the target
		// path.
		if (httpRequest.getParameter("WRITE") != null) {
			saveFile(httpRequest, out, "source", "filename");
			out.flush();
			return;
		}

		// ***************************************************************
		// Creation

		RequestContainer requestContainer = getRequestContainer(httpRequest);
		SourceBean serviceRequest = requestContainer.getServiceRequest();
		// `codAmbiente` becomes the file name. If it is absent, string concatenation yields
		// `null.properties`.
		String codAmbiente = (String) serviceRequest.getAttribute("codAmbiente");

		// A new buffer on each request keeps one page's text from carrying into the next.
		_templateFile = new StringBuffer();
		// for each table
		SourceBean queryPrincipali = (SourceBean) this._content.getAttribute("ROWS");
		// Each table row is expected to hold its own nested `ROWS` list. Element 0 of that list
		// holds the column rows and element 1 holds the decode rows.
		List lstSBTabelle = queryPrincipali.getAttributeAsList("ROW");
		for(Object rigaTabella : lstSBTabelle) {
			SourceBean tabelle = (SourceBean) rigaTabella;

			String prefissoCampi = (String)  tabelle.getAttribute(("PREFISSOCAMPI"));
			
			// A prefix of `" CLI "` becomes `"CLI_"`. A blank prefix becomes empty, so the keys
			// carry no prefix.
			if (prefissoCampi.trim().length() > 0)
				prefissoCampi = prefissoCampi.trim() + "_"; 
			else
				prefissoCampi = ""; 

			String descrizioneFile = (String)  tabelle.getAttribute(("DESCRIZIONEFILE"));
			_templateFile.append("# " + descrizioneFile.trim() + "\n");
			SourceBean sottoQuery = tabelle.getAttributeAsList("ROWS").get(0);
			List lstSBColonne = sottoQuery.getAttributeAsList("ROW");
			for (Object rigaColonna : lstSBColonne) {
				SourceBean campiTabelle = (SourceBean) rigaColonna;

				String campoWeb =  (String)  campiTabelle.getAttribute(("CAMPOWEB"));
				String descrizioneCampo =  (String)  campiTabelle.getAttribute(("DESCRIZIONECAMPO"));
				// With prefix `CLI_`, `CAMPOWEB` `nome` and `DESCRIZIONECAMPO` `Nome`, this
				// appends `CLI_nome=Nome`.
				_templateFile.append(prefissoCampi + campoWeb.trim() + "=" + descrizioneCampo.trim() + "\n");
			}

			sottoQuery = tabelle.getAttributeAsList("ROWS").get(1);
			List lstSBDecodifiche = sottoQuery.getAttributeAsList("ROW");
			for (Object rigaDecodifica : lstSBDecodifiche) {
				SourceBean decodifiche = (SourceBean) rigaDecodifica;

				// Each decode row has its own nested `ROWS` list, and only its first element is
				// read for related fields.
				SourceBean relazione = decodifiche.getAttributeAsList("ROWS").get(0);
				List lstSBCampi = relazione.getAttributeAsList("ROW");
				for (Object rigaCampo : lstSBCampi) {
					SourceBean campiDecodifica = (SourceBean) rigaCampo;

					String nomeRelazione =  (String)  campiDecodifica.getAttribute(("NOMERELAZIONE"));
					String nomeCampoWeb =  (String)  campiDecodifica.getAttribute(("NOMECAMPOWEB"));
					String descrizioneCampoRelazionato =  (String)  campiDecodifica.getAttribute(("DESCRIZIONECAMPORELAZIONATO"));
					// With relation `PROV`, prefix `CLI_` and field `cod`, the key becomes
					// `PROV_CLI_cod`.
					_templateFile.append(nomeRelazione.trim() + "_" + prefissoCampi + nomeCampoWeb.trim() + "=" + descrizioneCampoRelazionato.trim() +  "\n");
				}
			}
			_templateFile.append("\n");
		}


		String fileName = ConfigSingleton.getInstance().getAttribute("DAOGEN.pathResourceBundle") + "/" + codAmbiente + ".properties";
		// The form targets this servlet by name, rebuilt from the request's host, port and context
		// path over plain http.
		String action = "http://" + httpRequest.getServerName() + ":" + httpRequest.getServerPort() + httpRequest.getContextPath() + "/servlet/" + getServletName();
		out.println("<html><body><form name=\"f1\" method=\"post\" action=\"" + action + "\">");
		out.println("<input type=\"submit\" name=\"WRITE\" value=\"WRITE\">");
		out.println("<input type=\"text\" name=\"filename\" size=\"105\" value=\"" + ServletCreateStatements.escapeHtml(fileName) + "\"><br>");
		out.println("<textarea name=\"source\" cols=92 rows=32 wrap=\"off\">");
		// Escaping lets the text show literally in the textarea, so the browser posts back the
		// unescaped text.
		out.println(ServletCreateStatements.escapeHtml(_templateFile.toString()));
		out.println("</textarea>");
		out.println("</form></body></html>");
		out.flush();
	}

	/**
	 * No-cache headers make the browser re-request the page, so the text is rebuilt from current
	 * data each time.
	 */
	private void setHeader(HttpServletResponse httpResponse)
	throws ServletException {
		// Sets to not cache
		httpResponse.setHeader("Expires", "0");
		httpResponse.setHeader("Cache-Control","must-revalidate, post-check=0, pre-check=0");
		httpResponse.setHeader("Pragma", "public");
		httpResponse.setContentType("text/html");
	}
}
