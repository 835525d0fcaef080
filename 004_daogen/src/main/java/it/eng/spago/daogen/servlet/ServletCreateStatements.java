/*
 * Generates an XML statements file for one database table from a text template and shows it in an
 * HTML page where it can be edited and saved. service sets the table name, preparaSourceBean
 * splits the inherited _content into the table row, its fields, its relations, the log fields and
 * the template name, and preparaCampiSostituzione turns these into SQL fragments (field lists, key
 * conditions, joins and a boxed remarks header). replaceToken then substitutes those fragments for
 * the <?...?> placeholders of the template loaded by readTemplateFile. These steps share the
 * instance fields, so they must run in that order within one request, and service clears the
 * fields at its end. A post carrying WRITE instead passes the source and filename parameters to
 * the inherited saveFile.
 */
package it.eng.spago.daogen.servlet;

import it.eng.spago.base.SourceBean;
import it.eng.spago.configuration.ConfigSingleton;
import it.eng.spago.tracing.TracerSingleton;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Relies on the parent class for _content, init, getServiceRequest and saveFile.
 */
public class ServletCreateStatements extends AbstractServletFileCreate {

    private static final long serialVersionUID = -5161391272967213552L;
    /**
     * Placeholders searched in the template text; each is replaced with the fragment built under
     * the matching name in preparaCampiSostituzione, and the select/detail pairs receive the same
     * fields and tables.
     */
    private static final String TPL_SQL_TABLENAME = "<?TableName?>";
    private static final String TPL_SQL_DELETETABLE = "<?DeleteTable?>";
    private static final String TPL_SQL_UPDATETABLE = "<?UpdateTable?>";
    private static final String TPL_SQL_INSERTTABLE = "<?InsertTable?>";
    private static final String TPL_SQL_DELETEFIELDS = "<?DeleteFields?>";
    private static final String TPL_SQL_UPDATEFIELDS = "<?UpdateFields?>";
    private static final String TPL_SQL_INSERTFIELDS = "<?InsertFields?>";
    private static final String TPL_SQL_SELECTFIELDS = "<?SelectFields?>";
    private static final String TPL_SQL_DETAILFIELDS = "<?DetailFields?>";
    private static final String TPL_SQL_UPDATEKEYS = "<?UpdateKeys?>";
    private static final String TPL_SQL_DELETEKEYS = "<?DeleteKeys?>";
    private static final String TPL_SQL_INSERTPARAMETERS = "<?InsertParameters?>";
    private static final String TPL_SQL_SELECTTABLES = "<?SelectTables?>";
    private static final String TPL_SQL_DETAILTABLES = "<?DetailTables?>";
    private static final String TPL_SQL_DETAILKEYS = "<?DetailKeys?>";
    private static final String TPL_SQL_DELETEDFLAG = "<?DeletedFlag?>";
    private static final String TPL_SQL_DELETEDFIELDS = "<?DeletedFields?>";
    private static final String TPL_SQL_DELETEDTABLES = "<?DeletedTables?>";
    private static final String TPL_SQL_DELETEDKEYS = "<?DeletedKeys?>";
    private static final String TPL_SQL_SELECTKEYS = "<?SelectKeys?>";
    private static final String TPL_SQL_REMARKS = "<?Remarks?>";
    /**
     * Per-request state set by service and preparaSourceBean, read by preparaCampiSostituzione and
     * reset at the end of service; one servlet instance serves every request, so service is
     * synchronized to keep concurrent requests from mixing these values.
     */
    private String _tableName = "";
    private SourceBean _tabella = null;
    private List<SourceBean> _campiTabella = null;
    private List<SourceBean> _campiLog = null;
    private List<SourceBean> _relazioni = null;
    private String _nomeTemplate = null;
    /**
     * Resolved once when the servlet instance is created; readTemplateFile places it after the
     * configuration root path.
     */
    private String _templatePath = (String) ConfigSingleton.getInstance().getAttribute("DAOGEN.pathTemplate");
    private StringBuffer _templateFile = null;

    /**
     * Builds every substitution string from _tabella, _campiTabella, _campiLog and _relazioni,
     * loads the template into _templateFile and replaces all placeholders in it; preparaSourceBean
     * must have run first, since those fields are dereferenced without null checks.
     */
    private void preparaCampiSostituzione()
            throws ServletException, IOException {
        // Delete, update and insert targets all read the same INDICEAGGIORNAMENTO attribute, so
        // the three placeholders get the same name.
        String deleteTable = (String) _tabella.getAttribute("INDICEAGGIORNAMENTO");
        String updateTable = (String) _tabella.getAttribute("INDICEAGGIORNAMENTO");
        String insertTable = (String) _tabella.getAttribute("INDICEAGGIORNAMENTO");

        // The main table is always aliased T1; elaboraRelazioni appends joins after this text and
        // qualifies their conditions with T1.
        String selectTables = _tableName + " T1";
        String deletedTables = ((String) _tabella.getAttribute("INDICELETTURASA")).trim() + " " + "T1";
        String updateFields = "";
        String deleteFields = "";
        String insertFields = "";
        String updateKeys = "";
        String deleteKeys = "";
        String insertParameters = "";
        String selectFields = "";
        String detailKeys = "";

        String deletedFlag = "";
        String deletedFields = "";
        String deletedKeys = "";
        String selectKeys = "";

        String remarksCampi = "";
        String remarksLog = "";
        String remarksGen = "";
        String rigaAppoggio = "";
        DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        Date date = new Date();

        // Per gestire i remarks
        remarksGen = "<!-- XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX -->\n";
        // Each box line is 109 characters: "<!-- X " is 7, the padded text 97 and "X -->" 5, and
        // %-104s pads prefix and text together; format pads but never truncates, so a longer name
        // pushes the closing X right.
        rigaAppoggio = "<!-- X TABELLA FILE (" + _tableName.trim() + ")";
        rigaAppoggio = String.format("%-104s", rigaAppoggio) + "X -->\n";
        remarksGen += rigaAppoggio;

        remarksGen += "<!-- X                                                                                                  X -->\n";
        remarksGen += "<!-- X Creation date and time: " + dateFormat.format(date)
                + "                                                      X -->\n";
        remarksGen += "<!-- X                                                                                                  X -->\n";

        rigaAppoggio = "<!-- X "
                + String.format("%-97s", ((String) _tabella.getAttribute("INDICELETTURASV")).trim()
                + ": vista per inquiry dei soli dati validi") + "X -->\n";
        remarksGen += rigaAppoggio;

        rigaAppoggio = "<!-- X " + String.format("%-97s", updateTable.trim() + ": vista per Update / Insert")
                + "X -->\n";
        remarksGen += rigaAppoggio;

        rigaAppoggio = "<!-- X "
                + String.format("%-97s", ((String) _tabella.getAttribute("INDICELETTURASA")).trim()
                + ": vista per inquity dei soli dati annullati") + "X -->\n";
        remarksGen += rigaAppoggio;

        remarksGen += "<!-- X                                                                                                  X -->\n";

        // contCampo counts update fields, contCampoI insert fields, contCampoS select fields,
        // contCampoD delete fields and contChiave keys; only the first item of each list gets no
        // separator. contCampo and contCampoI carry on from the log loop into the table loop, so
        // both sources form one comma-separated list.
        int contCampo = 0;
        int contChiave = 0;
        int contCampoI = 0;
        int contCampoS = 0;
        int contCampoD = 0;

        // recupero il prefisso della tabella e lo concateno ai singoli campi
        String prefissoCampi = (String) _tabella.getAttribute("PREFISSOCAMPI");

        // The raw prefix serves log columns, joined with no separator, while prefissoCampi becomes
        // trimmed prefix plus underscore for web aliases: with PREFISSOCAMPI " AB ", log column
        // DTINS becomes ABDTINS and web field CODICE the alias AB_CODICE; a null or blank prefix
        // adds nothing.
        String prefissoLog = (prefissoCampi != null) ? prefissoCampi : "";
        if ((prefissoCampi != null) && (prefissoCampi.trim().length() > 0)) {
            prefissoCampi = prefissoCampi.trim() + "_";
        } else {
            prefissoCampi = "";
        }

        for (SourceBean elemento : _campiLog) {

            String nomeCampo = (String) elemento.getAttribute("NOMECAMPO");
            String usoCampo = (String) elemento.getAttribute("USATO");
            String descrizione = (String) elemento.getAttribute("DESCRIZIONE");
            String descrizioneTipo = (String) elemento.getAttribute("DESCRIZIONETIPO");
            String appoggio = prefissoLog.trim() + nomeCampo.trim() + ", " + descrizioneTipo.trim();

            if ((usoCampo == null) || (usoCampo.length() == 0)) {
                usoCampo = " ";
            }

            // per gestire i remarks
            remarksLog += String.format("<!-- X %-35s: %-59s X -->\n", descrizione.trim(), appoggio);

            if (usoCampo.equalsIgnoreCase("A") || usoCampo.equalsIgnoreCase(" ")) {
                // The separator goes before every item but the first, so X and Y give "X = ?,"
                // then a newline, indentation and "Y = ?".
                if (++contCampo != 1) {
                    updateFields += ",\n         ";
                }
                updateFields += prefissoLog.trim() + nomeCampo.trim() + " = ?";
            }

            if (usoCampo.equalsIgnoreCase("I") || usoCampo.equalsIgnoreCase(" ")) {
                if (++contCampoI != 1) {
                    insertFields += ", ";
                }
                insertFields += prefissoLog.trim() + nomeCampo.trim();
            }

            if (usoCampo.equalsIgnoreCase("D") || usoCampo.equalsIgnoreCase(" ")) {
                if (++contCampoD != 1) {
                    deleteFields += ",\n         ";
                }
                deleteFields += prefissoLog.trim() + nomeCampo.trim() + " = ?";
            }

            if (usoCampo.equalsIgnoreCase(" ")) {
                // With several blank log fields the last one in the list sets the deleted-flag
                // condition; with none it stays empty.
                deletedFlag = "T1." + prefissoLog.trim() + nomeCampo.trim() + " = ?";
            }
        }

        contChiave = 0;
        for (SourceBean elemento : _campiTabella) {

            String nomeCampo = (String) elemento.getAttribute("NOMECAMPO");
            String campoChiave = (String) elemento.getAttribute("CAMPOCHIAVE");
            String campoWeb = (String) elemento.getAttribute("CAMPOWEB");

            campoWeb = prefissoCampi + campoWeb;
            String descrizioneCampo = (String) elemento.getAttribute("DESCRIZIONECAMPO");
            String descrizioneTipo = (String) elemento.getAttribute("DESCRIZIONETIPO");
            // Concatenating with an empty string turns any attribute type into text, and a missing
            // length into "null".
            String lunghezzaCampo = (elemento.getAttribute("LUNGHEZZACAMPO") + "");
            String useInInsert = (String) elemento.getAttribute("USEININSERT");
            String useInUpdate = (String) elemento.getAttribute("USEINUPDATE");

            String appoggio = nomeCampo.trim() + ", " + descrizioneTipo.trim() + ", " + lunghezzaCampo;

            // compongo i remarks per i campi
            remarksCampi += String.format("<!-- X %-35s: %-59s X -->\n", descrizioneCampo.trim(), appoggio);

            // Key fields feed only the WHERE conditions, never the SET list. Keys A and B give
            // updateKeys "A = ?", newline, "  AND    B = ?", newline, and detailKeys the same with
            // a T1. prefix and no trailing newline.
            if (campoChiave.equalsIgnoreCase("Y")) {

                if (++contChiave > 1) {
                    updateKeys += "  AND    ";
                    detailKeys += "\n  AND    ";
                }
                updateKeys += nomeCampo.trim() + " = ?\n";
                detailKeys += "T1." + nomeCampo.trim() + " = ?";
            } else if ((useInUpdate == null) || (useInUpdate.length() == 0) || useInUpdate.equalsIgnoreCase("Y")) {
                if (++contCampo != 1) {
                    updateFields += ",\n         ";
                }
                updateFields += (nomeCampo.trim() + " = ?");
            }

            if (++contCampoS != 1) {
                selectFields += ",\n         ";
            }
            // Every table field, key or not, is selected under its web name, for example T1.CODICE
            // AS AB_CODICE.
            selectFields += "T1." + nomeCampo.trim() + " AS " + campoWeb.trim();

            // Same rule as for update: the field leaves the insert list only when USEININSERT is
            // non-empty and not Y.
            if (!(useInInsert == null) && !(useInInsert.length() == 0) && !useInInsert.equalsIgnoreCase("Y")) {
                continue;
            }

            if (++contCampoI != 1) {
                insertFields += ", ";
            }
            insertFields += nomeCampo.trim();
        }

        // Se non si ha concatenamento, i campi per la spostati sono uguali a tutti i campi
        deletedFields = selectFields;

        // Delete and deleted conditions reuse the update and detail keys; deletedFields, copied
        // just above, holds only the main table's columns because elaboraRelazioni has not yet
        // added the joined ones.
        deleteKeys = updateKeys;
        deletedKeys = detailKeys;

        contCampo = 1;

        // Joins and decoded columns reach only the select and detail fragments.
        String[] out = elaboraRelazioni("T1", prefissoCampi, selectFields, selectTables, _relazioni);
        selectFields = out[0];
        selectTables = out[1];

        // One ? per insert column counted over log and table fields: contCampoI 3 yields "?, ?,
        // ?"; zero leaves it empty.
        for (contCampo = 1; contCampo <= contCampoI; contCampo++) {
            if (contCampo != 1) {
                insertParameters += ", ";
            }
            insertParameters += "?";
        }

        // selectKeys is not filled above, so the placeholder gets the always-true condition 1 = 1.
        if (selectKeys.length() == 0) {
            selectKeys = "1 = 1";
        }

        // Needs _nomeTemplate from preparaSourceBean; an unreadable file ends the request with the
        // IOException.
        _templateFile = readTemplateFile();

        // Field remarks come before log-field remarks, both under the table header.
        remarksGen += remarksCampi + remarksLog;
        remarksGen += "<!-- X                                                                                                  X -->\n";

        remarksGen += "<!-- X These statements have been generated using "
                + String.format("%-54s", _nomeTemplate.trim() + " template.") + "X -->\n";
        remarksGen += "<!-- X Please pay attention by modifing the statements, because we can't grant that they could work     X -->\n";
        remarksGen += "<!-- X properly in case of any change.                                                                  X -->\n";
        remarksGen += "<!-- XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX -->\n";

        // Each call replaces every occurrence of its placeholder across the whole buffer, so a
        // fragment containing the text of a placeholder handled later would be rewritten too.
        replaceToken(_templateFile, TPL_SQL_TABLENAME, _tableName);
        replaceToken(_templateFile, TPL_SQL_DELETETABLE, deleteTable);
        replaceToken(_templateFile, TPL_SQL_INSERTTABLE, insertTable);
        replaceToken(_templateFile, TPL_SQL_UPDATETABLE, updateTable);
        replaceToken(_templateFile, TPL_SQL_UPDATEFIELDS, updateFields);
        replaceToken(_templateFile, TPL_SQL_DELETEFIELDS, deleteFields);
        replaceToken(_templateFile, TPL_SQL_DELETEKEYS, deleteKeys);
        replaceToken(_templateFile, TPL_SQL_UPDATEKEYS, updateKeys);
        replaceToken(_templateFile, TPL_SQL_INSERTFIELDS, insertFields);
        replaceToken(_templateFile, TPL_SQL_INSERTPARAMETERS, insertParameters);
        replaceToken(_templateFile, TPL_SQL_SELECTFIELDS, selectFields);
        replaceToken(_templateFile, TPL_SQL_DETAILFIELDS, selectFields);
        replaceToken(_templateFile, TPL_SQL_SELECTTABLES, selectTables);
        replaceToken(_templateFile, TPL_SQL_DETAILTABLES, selectTables);
        replaceToken(_templateFile, TPL_SQL_DETAILKEYS, detailKeys);
        replaceToken(_templateFile, TPL_SQL_DELETEDFLAG, deletedFlag);
        replaceToken(_templateFile, TPL_SQL_DELETEDTABLES, deletedTables);
        replaceToken(_templateFile, TPL_SQL_DELETEDFIELDS, deletedFields);
        replaceToken(_templateFile, TPL_SQL_DELETEDKEYS, deletedKeys);
        replaceToken(_templateFile, TPL_SQL_SELECTKEYS, selectKeys);
        replaceToken(_templateFile, TPL_SQL_REMARKS, remarksGen);
    }

    /**
     * Handles two request kinds: with WRITE it only saves, otherwise it generates the statements
     * and shows them in a form whose submit button posts WRITE, source and filename back to this
     * servlet.
     */
    @Override
    protected synchronized void service(HttpServletRequest httpRequest, HttpServletResponse httpResponse)
            throws ServletException, IOException {

        init(httpRequest);
        setHeader(httpResponse);
        PrintWriter out = httpResponse.getWriter();

        // The save path skips generation, so the instance fields are not touched on it.
        if ((httpRequest.getParameter("WRITE")) != null) {
            saveFile(httpRequest, out, "source", "filename");
            out.flush();
            return;
        }
        String nomeTabella;
        // _tabella is normally null here because the previous request cleared it, so the name
        // usually comes from the fileFisico attribute of the service request; a null name leaves
        // _tableName unchanged.
        if (_tabella != null) {
            nomeTabella = (String) _tabella.getAttribute("fileFisico");

        } else {
            nomeTabella = (String) getServiceRequest(httpRequest).getAttribute("fileFisico");
        }

        if (nomeTabella != null) {
            _tableName = nomeTabella.trim();
        }
        // The table name must be set before preparaCampiSostituzione uses it in the remarks, the
        // FROM text and the TableName placeholder.
        preparaSourceBean();
        preparaCampiSostituzione();

        // Base path, optional XMLPATH subfolder, then statements_ plus the table name: base /x,
        // XMLPATH app and table CLIENTI give /x/app/statements_CLIENTI.xml where the separator is
        // /.
        String fileName = (String) ConfigSingleton.getInstance().getAttribute("DAOGEN.pathXMLFile");
        if (_tabella.getAttribute("XMLPATH") != null) {
            fileName += File.separatorChar + (String) _tabella.getAttribute("XMLPATH");
        }
        fileName += File.separatorChar + "statements_" + _tableName + ".xml";
        // Form target rebuilt from server name, port and context path, always with the http
        // scheme.
        String action = "http://" + httpRequest.getServerName() + ":" + httpRequest.getServerPort()
                + httpRequest.getContextPath() + "/servlet/" + getServletName();

        // Dynamic values pass through escapeHtml so the template's own markup shows literally in
        // the textarea and attribute quotes stay balanced.
        out.println("<html><body><form name=\"f1\" method=\"post\" action=\"" + escapeHtml(action) + "\">");
        out.println("<input type=\"submit\" name=\"WRITE\" value=\"WRITE\">");
        out.println("<input type=\"text\" name=\"filename\" size=\"105\" value=\"" + escapeHtml(fileName) + "\"><br>");
        out.println("<textarea name=\"source\" cols=92 rows=32 wrap=\"off\">");
        out.println(escapeHtml(_templateFile.toString()));
        out.println("</textarea>");
        out.println("</form></body></html>");
        out.flush();

        // vedere se ci sono lasciare nella memoria di quelle che dovrebbero essere le variabili locali
        _tableName = "";
        // Resets the state for the next request; an exception thrown earlier skips this reset.
        _tabella = null;
        _campiTabella = null;
        _campiLog = null;
        _relazioni = null;
        _nomeTemplate = null;
        _templateFile = null;
    } // Method service

    // Rende il testo sicuro da inserire in una pagina HTML (lo usano anche gli altri servlet del package)
    static String escapeHtml(String text) {
        // Null stays null; otherwise the five HTML-significant characters become entities, so a<b
        // & "c" turns into a&lt;b &amp; &quot;c&quot;, and every other character is copied
        // unchanged.
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
            case '&':
                sb.append("&amp;");
                break;
            case '<':
                sb.append("&lt;");
                break;
            case '>':
                sb.append("&gt;");
                break;
            case '"':
                sb.append("&quot;");
                break;
            case '\'':
                sb.append("&#39;");
                break;
            default:
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * _content must already hold at least three ROWS entries: the first wraps the table ROW, whose
     * own ROWS gives fields at index 0 and relations at 1; the second lists the log fields; the
     * third carries the template name as ROW.REFTEMPLATE. A shorter list makes List.get throw
     * IndexOutOfBoundsException.
     */
    private void preparaSourceBean() {
        SourceBean queryEstratte = _content.getAttributeAsList("ROWS").get(0);
        _tabella = (SourceBean) queryEstratte.getAttribute("ROW");
        _campiTabella = _tabella.getAttributeAsList("ROWS").get(0).getAttributeAsList("ROW");
        _relazioni = _tabella.getAttributeAsList("ROWS").get(1).getAttributeAsList("ROW");
        queryEstratte = _content.getAttributeAsList("ROWS").get(1);
        _campiLog = queryEstratte.getAttributeAsList("ROW");
        _nomeTemplate = (String) getRowsAtIndex(2).getAttribute("ROW.REFTEMPLATE");
    }

    /**
     * Returns the ROWS entry of _content at the given position; index 2 is the template row read
     * by preparaSourceBean.
     */
    protected SourceBean getRowsAtIndex(int index) {
        return _content.getAttributeAsList("ROWS").get(index);
    }

    /**
     * Replaces occurrences left to right and returns their count. The search resumes after the
     * inserted text, so a newString containing tplkey is not rescanned: replacing <?A?> with
     * x<?A?> in "<?A?><?A?>" returns 2. newString must not be null.
     */
    protected int replaceToken(StringBuffer templateFile, String tplkey, String newString) throws IOException {
        int countReplace = 0; // Contatore
        int index = 0; // Indice
        int tplKeySize = tplkey.length(); // Dimensione stringa da sostituire

        while ((index = templateFile.indexOf(tplkey, index)) != -1) {
            countReplace++;
            templateFile.replace(index, index + tplKeySize, newString);
            index += newString.length();
        }
        return countReplace;
    }

    /**
     * Reads the template named by _nomeTemplate under root path plus template path with the
     * platform default charset, rejoining lines with \n so every line, the last included, ends in
     * a newline whatever the file's line endings. Errors are logged and rethrown, and the finally
     * block closes the reader even when reading fails.
     */
    private StringBuffer readTemplateFile() throws IOException {
        StringBuffer fileContent = new StringBuffer();
        String riga;
        _nomeTemplate = _nomeTemplate.trim();
        File file = new File(ConfigSingleton.getRootPath() + _templatePath, _nomeTemplate);

        FileReader fr = null;
        try {
            fr = new FileReader(file);
            BufferedReader br = new BufferedReader(fr);

            while ((riga = br.readLine()) != null) {
                fileContent.append(riga + "\n");
            }

            br.close();

        } catch (FileNotFoundException e) {
            TracerSingleton.log("Spago", 4, "ServletCreateStatements::readTemplateFile::Error", e);
            throw e;
        } catch (IOException e) {
            TracerSingleton.log("Spago", 4, "ServletCreateStatements::readTemplateFile::Error", e);
            throw e;
        } finally {
            if (fr != null) {
                fr.close();
            }
        }
        return fileContent;
    }

    /**
     * Asks clients and proxies not to cache the generated page and declares it HTML.
     */
    private void setHeader(HttpServletResponse httpResponse) throws ServletException {
        httpResponse.setHeader("Expires", "0");
        httpResponse.setHeader("Cache-Control", "must-revalidate, post-check=0, pre-check=0");
        httpResponse.setHeader("Pragma", "public");
        httpResponse.setContentType("text/html");
    }

    /**
     * Appends joins and decoded columns for each relation and recurses into sub-relations,
     * returning both grown strings as a two-element array. nomeTabella is the alias join
     * conditions are qualified with: T1 at top level, then T plus the parent relation name. Each
     * relation's ROWS holds decode fields at index 0, join fields at 1 and, optionally, nested
     * relations at 2.
     */
    private String[] elaboraRelazioni(String nomeTabella, String prefissoCampi, String selectFields,
            String selectTables, List<SourceBean> relazioni) {
        for (SourceBean elemento : relazioni) {

            String tipoJoin = "INNER";
            String nomeTabRel = (String) elemento.getAttribute("FILEFISICORELAZIONATO");
            Integer tipoRel = (Integer) elemento.getAttribute("TIPORELAZIONE");
            String nomeRel = getValidRelName((String) elemento.getAttribute("NOMERELAZIONE"));

            // TIPORELAZIONE null counts as 0; 0 to 3 map to INNER, LEFT, RIGHT and OUTER, and any
            // other value keeps INNER.
            if (tipoRel == null) {
                tipoRel = 0;
            }

            switch (tipoRel) {
            case 0:
                tipoJoin = "INNER";
                break;
            case 1:
                tipoJoin = "LEFT";
                break;
            case 2:
                tipoJoin = "RIGHT";
                break;
            case 3:
                tipoJoin = "OUTER";
                break;
            default:
                break;
            }

            int posizione = 0;
            List<SourceBean> campiRelazioni = elemento.getAttributeAsList("ROWS").get(1)
                    .getAttributeAsList("ROW");
            // The JOIN header is added only when the relation has join fields and identical header
            // text is not already present.
            if (campiRelazioni.size() > 0) {
                String toInsert = tipoJoin + " JOIN " + nomeTabRel.trim() + " T" + nomeRel.trim() + " ON ";
                if (selectTables.indexOf(toInsert) < 0) {
                    selectTables += "\n         " + toInsert;
                }
            }

            for (SourceBean subElemento : campiRelazioni) {
                posizione++;
                String nomeCampo = (String) subElemento.getAttribute("NOMECAMPO");
                String nomeCampoRelazionato = (String) subElemento.getAttribute("NOMECAMPORELAZIONATO");
                String nomeRelazione = getValidRelName((String) subElemento.getAttribute("NOMERELAZIONE"));
                String toInsert = nomeTabella + "." + nomeCampo.trim() + " = T" + nomeRelazione.trim() + "."
                        + nomeCampoRelazionato.trim();
                // The first condition is indented in place of AND and always appended; later ones
                // are skipped when identical text already exists. Field CODICE joined to COD of
                // relation CLI gives T1.CODICE = TCLI.COD.
                String condizione = (posizione == 1) ? "   " : "AND";
                if ((posizione == 1) || (selectTables.indexOf(toInsert) < 0)) {
                    selectTables += "\n         " + condizione + " " + toInsert;
                }
            }

            List<SourceBean> campiDecodifica = elemento.getAttributeAsList("ROWS").get(0)
                    .getAttributeAsList("ROW");

            for (SourceBean subElemento : campiDecodifica) {

                String nomeCampo = (String) subElemento.getAttribute("NOMECAMPO");
                String nomeCampoWeb = (String) subElemento.getAttribute("NOMECAMPOWEB");
                nomeCampoWeb = prefissoCampi + nomeCampoWeb;
                String nomeRelazione = getValidRelName((String) subElemento.getAttribute("NOMERELAZIONE"));
                // Aliased as relation name, underscore, prefixed web name: relation CLI, column
                // DESCR, web name DESCR and prefix AB_ give TCLI.DESCR AS CLI_AB_DESCR; identical
                // text is added once.
                String toInsert = ("T" + nomeRelazione.trim() + "." + nomeCampo.trim() + " AS "
                        + nomeRelazione.trim() + "_" + nomeCampoWeb.trim());
                if (selectFields.indexOf(toInsert) < 0) {
                    selectFields += ",\n         " + toInsert;
                }
            }
            // Nested relations are joined from this relation's alias, so their conditions read
            // TCLI.column = T plus the child name.
            if (elemento.getAttributeAsList("ROWS").size() > 2) {
                List<SourceBean> relazioniSottoTabella = elemento.getAttributeAsList("ROWS").get(2)
                        .getAttributeAsList("ROW");
                String[] out = elaboraRelazioni(("T" + nomeRel.trim()), prefissoCampi, selectFields, selectTables,
                        relazioniSottoTabella);
                selectFields = out[0];
                selectTables = out[1];
            }
        }
        return new String[] { selectFields, selectTables };
    }

    /**
     * Removes every / from a relation name by joining the tokens between slashes: CLI/FOR gives
     * CLIFOR, /A//B/ gives AB, and null stays null; callers put T in front to form the alias.
     */
    private String getValidRelName(String nameRel) {
        if (nameRel == null) {
            return null;
        }
        StringTokenizer tokenizer = new StringTokenizer(nameRel, "/");
        StringBuffer buff = new StringBuffer();
        while (tokenizer.hasMoreTokens()) {
            buff.append(tokenizer.nextToken());
        }
        return buff.toString();
    }

} // fine servlet
