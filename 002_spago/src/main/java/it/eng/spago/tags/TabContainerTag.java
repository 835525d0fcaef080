/*
 * Builds an HTML banner of tabs for the configured page, using only the tabs that belong to the
 * current form. A tab's module comes from its MODULE or TAB parameter, or from a MODULE value in
 * the query string built from its QUERY_PARAMETER block. The tab is active when that module
 * matches _moduleName ignoring case; otherwise it is enabled or disabled depending on its query
 * string or condition. Parameter values gathered across all tabs go into one JavaScript function,
 * setCommonParameters, which adds them to the form before a submit. That script is placed in front
 * of the table. Any error is logged and yields empty output.
 */
package it.eng.spago.tags;

import it.eng.spago.base.SourceBean;
import it.eng.spago.tracing.TracerSingleton;
import it.eng.spago.util.ContextScooping;
import it.eng.spago.util.QueryParameter;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class TabContainerTag extends AbstractStandardTag {

	private static final long serialVersionUID = 1L;

	protected StringBuffer getHtmlStream() throws Exception {

        // Finds the PAGE entry whose NAME equals _pageName. If none exists, the method falls
        // through to an empty buffer.
        SourceBean page_conf = (SourceBean) configure.getFilteredSourceBeanAttribute("PAGES.PAGE", "NAME", _pageName);
        if (page_conf != null) {
            try {
                StringBuffer sbuff = new StringBuffer();
                StringBuffer scripts = new StringBuffer();
                List<SourceBean> tabs = page_conf.getAttributeAsList("TABS.TAB");
                // Se il tag e' utilizzato per + di una form prendo le tab della form in uso
                Iterator<SourceBean> iter = tabs.iterator();
                while (iter.hasNext()) {
                    SourceBean tab = iter.next();
                    // Tabs whose af_form value differs from _form are dropped from the list before
                    // any rendering.
                    if (!tab.getAttribute("af_form", "f1").equals(_form))
                        iter.remove();
                }

                // If no tabs remain for this form, the method also returns an empty buffer.
                if (tabs != null && tabs.size() > 0) {
                    StringBuffer onclickFunction = new StringBuffer(); // salva i parametri per form
                    // Common script shared by every tab. It always starts by adding PAGE, and
                    // relative, query and condition values are appended to it across all tabs.
                    onclickFunction.append("appendElementToForm('" + _form + "','PAGE','" + _pageName + "');");
                    sbuff.append("<table class=\"BANNERTB\" name=\"BANNERTB\" id=\"BANNERTB\" border=0\" cellpadding=\"0\" cellspacing=\"0\" >");
                    sbuff.append("\r\n");
                    sbuff.append("<tr>");
                    sbuff.append("\r\n");
                    sbuff.append("<td NOWRAP class=\"BANNERFREEI\">&nbsp;</td>");
                    sbuff.append("\r\n");

                    boolean isActive = false;
                    // Collects condition name and value pairs from tabs without QUERY_PARAMETER. A
                    // later tab with the same name overwrites an earlier one; the pairs are
                    // appended to the common script after the loop.
                    Map<String, String> conditionParameters = new HashMap<String, String>();
                    Iterator tabIterator = tabs.iterator();
                    while (tabIterator.hasNext()) {

                        SourceBean tab = (SourceBean) tabIterator.next();
                        boolean disable = false;
                        List<SourceBean> queryParameters = tab.getAttributeAsList("QUERY_PARAMETER.PARAMETER");
                        List<SourceBean> parameters = tab.getAttributeAsList("PARAMETER");
                        // Starts empty, so a tab that names no module is active only if
                        // _moduleName is the empty string.
                        String currentModule = new String();

                        // A tab takes its module and enabled state either from a query string
                        // built from QUERY_PARAMETER or from its plain PARAMETER list and
                        // CONDITION.
                        if (tab.containsAttribute("QUERY_PARAMETER")) {
                            // QueryString selector handle
                            SourceBean rowsSourceBean = new SourceBean("ROWS");
                            SourceBean rowBean = null;
                            Iterator iterator = queryParameters.iterator();

                            while (iterator.hasNext()) {
                                SourceBean element = (SourceBean) iterator.next();
                                String name = (String) element.getAttribute("NAME");
                                String scope = (String) element.getAttribute("SCOPE");
                                String value = (String) element.getAttribute("VALUE");
                                String parameterValue = null;

                                rowBean = new SourceBean("ROW");
                                // Handle queries like <PARAMETER NAME="PAGE"
                                // SCOPE="ABSOLUTE" VALUE="value" />
                                if (!name.equals(value)) {
                                    // When NAME and VALUE differ, VALUE is the key that is looked
                                    // up. For example, NAME=ID VALUE=PRG_ID reads PRG_ID and
                                    // exposes it as ID.
                                    parameterValue = (String) ContextScooping.getScopedParameter(_requestContainer, _responseContainer, value, scope, element);
                                } else
                                    parameterValue = (String) ContextScooping.getScopedParameter(_requestContainer, _responseContainer, name, scope, element);
                                // Only resolved values become ROW entries and are added to the
                                // common script. Unresolved ones are silently dropped.
                                if (name != null && parameterValue != null) {
                                    rowBean.setAttribute(name, parameterValue);
                                    rowsSourceBean.setAttribute(rowBean);
                                    onclickFunction.append("appendElementToForm('" + _form + "','" + name + "','" + toJsString(parameterValue.trim()) + "');");
                                }
                            }
                            // LOCAL parameters are replaced by absolute ones whose values come
                            // from the rows just collected. The query string is then built from
                            // them.
                            SourceBean queryParameterBean = handleLocalParameter((SourceBean) tab.getAttribute("QUERY_PARAMETER"), rowsSourceBean);
                            String retriveParameter = QueryParameter.getParametersAsQueryString(_requestContainer, _responseContainer, rowsSourceBean, queryParameterBean);
                            // An empty or missing query string disables the tab.
                            if (retriveParameter == null || retriveParameter.trim().length() == 0)
                                disable = true;

                            // inizio caso QueryString selector

                            if (!disable) {
                                // Example: "MODULE=M_LIST&ID=5" sets currentModule to M_LIST and
                                // adds an absolute MODULE parameter; ID is ignored here. A token
                                // without "=" makes substring throw, and the outer catch turns
                                // that into empty output.
                                StringTokenizer tok = new StringTokenizer(retriveParameter, "&");

                                while (tok.hasMoreTokens()) {
                                    String token = tok.nextToken();
                                    String name = token.substring(0, token.indexOf("="));
                                    String value = token.substring(token.indexOf("=") + 1);
                                    if (name.equals("MODULE")) {
                                        currentModule = value;
                                        SourceBean paramBean = new SourceBean("PARAMETER");
                                        paramBean.setAttribute("NAME", "MODULE");
                                        paramBean.setAttribute("TYPE", "ABSOLUTE");
                                        paramBean.setAttribute("VALUE", value);
                                        paramBean.setAttribute("SCOPE", "");
                                        // The added entry is ABSOLUTE, so the loop below puts
                                        // MODULE into this tab's own onclick when the tab is not
                                        // active.
                                        parameters.add(paramBean);

                                    }
                                }
                            }

                        } else {

                            // If several MODULE or TAB entries exist, the last one read sets the
                            // module.
                            Iterator iterator = parameters.iterator();
                            while (iterator.hasNext()) {
                                SourceBean element = (SourceBean) iterator.next();
                                if (element.getAttribute("NAME").equals("MODULE") || element.getAttribute("NAME").equals("TAB")) {
                                    currentModule = (String) element.getAttribute("VALUE");
                                }
                            }
                            // Without a CONDITION.PARAMETER the tab stays enabled.
                            disable = !testConditionParameter(tab, conditionParameters);
                        }

                        isActive = _moduleName != null && _moduleName.equalsIgnoreCase(currentModule);

                        // Per-tab script, run only when this tab is clicked, unlike the common
                        // script.
                        StringBuffer onclickFunctionLocal = new StringBuffer(); // salva parametri dinamici a livello di tab - onclick

                        onclickFunctionLocal.append("impostaSpecia(this);");

                        Iterator iterator = parameters.iterator();
                        while (iterator.hasNext()) {
                            SourceBean element = (SourceBean) iterator.next();
                            String name = (String) element.getAttribute("NAME");
                            String scope = (String) element.getAttribute("SCOPE");
                            String value = (String) element.getAttribute("VALUE");
                            String type = (String) element.getAttribute("TYPE");
                            String parameterValue = null;

                            // LOCAL-scoped entries are skipped entirely here.
                            if (!scope.equals("LOCAL")) {
                                // ABSOLUTE values are literal. They go only into this tab's
                                // onclick, and are left out for the active tab.
                                if (type.equals("ABSOLUTE")) {
                                    parameterValue = value;

                                    if (!isActive) {
                                        onclickFunctionLocal.append("appendElementToForm('" + _form + "','" + name + "','" + toJsString(parameterValue.trim()) + "');");
                                    }
                                    // absolute parameters are only added to the tab's own onclick
                                    continue;
                                } else if (type.equals("RELATIVE")) {

                                    // A RELATIVE value is resolved like the query parameters
                                    // above. If it is still null, the code falls back to
                                    // SERVICE_REQUEST by NAME.
                                    if (!name.equals(value)) {
                                        parameterValue = (String) ContextScooping.getScopedParameter(_requestContainer, _responseContainer, value, scope, element);
                                    } else
                                        parameterValue = (String) ContextScooping.getScopedParameter(_requestContainer, _responseContainer, name, scope, element);

                                    if (parameterValue == null) {
                                        parameterValue = (String) ContextScooping.getScopedParameter(_requestContainer, _responseContainer, name, "SERVICE_REQUEST", null);
                                    }

                                }

                                // Resolved relative values join the common script, so they are
                                // sent whichever enabled tab is clicked. A TYPE other than
                                // ABSOLUTE or RELATIVE leaves the value null and adds nothing.
                                if (parameterValue != null) {
                                    onclickFunction.append("appendElementToForm('" + _form + "','" + name + "','" + toJsString(parameterValue.trim()) + "');");
                                }
                            }
                        }
                        if (isActive) {
                            sbuff.append("<td NOWRAP class=\"BANNERONI\">&nbsp;</td>");
                            sbuff.append("\r\n");

                            // Clicking the active tab asks for confirmation before resubmitting
                            // the same module with NAVIGATOR_DISABLED=TRUE.
                            onclickFunctionLocal.append("goConfirm('Confermi ?','MODULE=" + toJsString(currentModule) + "&NAVIGATOR_DISABLED=TRUE'," + " 'FALSE', 'TRUE','" + _form + "', 'PLAIN');");

                            sbuff.append("<td class=\"BANNERON\" NOWRAP onclick=\"" + onclickFunctionLocal + "\" >").append(tab.getAttribute("LABEL")).append("</td>");
                            sbuff.append("\r\n");
                            // Hidden MODULE field so the form carries the active module even
                            // without a tab click.
                            sbuff.append("<input type=\"hidden\" name=\"MODULE\" value=\"" + toHtmlAttribute(currentModule) + "\"/>");
                            sbuff.append("<td NOWRAP class=\"BANNERONF\" >&nbsp;</td>");
                            sbuff.append("\r\n");
                            continue;
                        } else {

                            // An enabled tab's click runs its own appends first, then
                            // setCommonParameters. It then either submits the form or, when an
                            // AJAX child is configured, posts through xmlhttpPost.
                            if (!disable) {
                                sbuff.append("<td NOWRAP class=\"BANNEROFFI\">&nbsp;</td>");
                                sbuff.append("\r\n");
                                sbuff.append("<td class=\"BANNEROFF\" NOWRAP  ");
                                sbuff.append("onmouseover=\"javascript:this.style.cursor='hand'\" " + "onmouseout=\"javascript:this.style.cursor='normal'\"  " + "onclick=\"" + onclickFunctionLocal
                                        + "setCommonParameters('" + _form + "');");
                                if (tab.getAttribute("AJAX") == null) {
                                    sbuff.append(_form + ".submit();");
                                } else {

                                    // The AJAX child's publisher value is sent as the ajax field
                                    // before the asynchronous post.
                                    sbuff.append("appendElementToForm('" + _form + "','ajax','" + ((SourceBean) tab.getAttribute("AJAX")).getAttribute("publisher") + "');");
                                    sbuff.append("xmlhttpPost('" + _form + "', 'AdapterHTTP?');");

                                }

                                sbuff.append("\" >").append(tab.getAttribute("LABEL")).append("</td>");
                                sbuff.append("\r\n");
                                sbuff.append("<td NOWRAP class=\"BANNEROFFF\" >&nbsp;</td>");
                                sbuff.append("\r\n");
                            } else if (disable) {
                                sbuff.append("<td NOWRAP class=\"BANNERDISI\">&nbsp;</td>");
                                sbuff.append("\r\n");
                                sbuff.append("<td NOWRAP class=\"BANNERDIS\">").append(tab.getAttribute("LABEL")).append("</td>");
                                sbuff.append("\r\n");
                                sbuff.append("<td NOWRAP class=\"BANNERDISF\" >&nbsp;</td>");
                                sbuff.append("\r\n");
                            }

                        }
                    }

                    Iterator conditionIterator = conditionParameters.keySet().iterator();
                    while (conditionIterator.hasNext()) {
                        String key = (String) conditionIterator.next();
                        // Uses the form argument of setCommonParameters. This runs inside its
                        // check against _form, so it names the same form.
                        onclickFunction.append("appendElementToForm(form,'" + key + "','" + toJsString(conditionParameters.get(key).trim()) + "');");
                    }

                    sbuff.append("<td NOWRAP class=\"BANNERFREE\" align=\"right\">&nbsp;</td>");
                    sbuff.append("\r\n");

                    sbuff.append("</tr>");
                    sbuff.append("\r\n");

                    sbuff.append("</table>");
                    sbuff.append("\r\n");

                    scripts.append("<script language=\"Javascript\" type=\"text/javascript\">");
                    scripts.append("\r\n");
                    scripts.append("function setCommonParameters(form) {");
                    scripts.append("\r\n");
                    // The appended calls run only when the function is called for this tag's own
                    // form.
                    scripts.append("if (form=='" + _form + "') {");
                    scripts.append(onclickFunction);
                    scripts.append("}");
                    scripts.append("\r\n");
                    scripts.append("}");
                    scripts.append("\r\n");
                    scripts.append("</script>");
                    scripts.append("\r\n");

                    // Placing the script before the table makes setCommonParameters defined ahead
                    // of the markup that calls it.
                    sbuff.insert(0, scripts.toString());
                    return sbuff;
                }

            } catch (Exception e) {
                // Any exception from building the banner is logged at level 2 and not rethrown, so
                // the page renders without tabs.
                TracerSingleton.log("HTTP", 2, "TabContainerTag:getHtmlStream - Error" + e);
            }

        }

        return new StringBuffer();
    }

    /**
     * Copies the QUERY_PARAMETER bean and rebuilds its PARAMETER children. Entries with scope
     * LOCAL become ABSOLUTE with their value looked up in rowBean by name; the others are kept as
     * they are. A missing value becomes the string "null" through the concatenation.
     */
    private SourceBean handleLocalParameter(SourceBean parameterBean, SourceBean rowBean) throws Exception {
        SourceBean handledBean = new SourceBean(parameterBean);
        handledBean.delAttribute("PARAMETER");
        for (Object par : parameterBean.getAttributeAsList("PARAMETER")) {
            if (((String) ((SourceBean) par).getAttribute("scope")).equalsIgnoreCase("LOCAL")) {
                SourceBean handledPar = new SourceBean("PARAMETER");
                handledPar.setAttribute("scope", "");
                handledPar.setAttribute("type", "ABSOLUTE");
                Object localValue = rowBean.getAttribute((String) ((SourceBean) par).getAttribute("name"));
                handledPar.setAttribute("value", localValue + "");
                handledBean.setAttribute(handledPar);
            } else {
                handledBean.setAttribute((SourceBean) par);
            }
        }
        return handledBean;
    }

    private static String toJsString(String s) {
        if (s == null) {
            return null;
        }
        StringBuffer out = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c < 0x20 || c == '\'' || c == '"' || c == '\\' || c == '<' || c == '>' || c == '&' || c == '/' || c == '\u2028' || c == '\u2029') {
                out.append(String.format("\\u%04x", Integer.valueOf(c)));
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    /**
     * Replaces &, <, >, double quote and single quote with entities so the value can sit inside a
     * quoted HTML attribute. Example: a"b becomes a&quot;b.
     */
    private static String toHtmlAttribute(String s) {
        if (s == null) {
            return null;
        }
        StringBuffer out = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&#39;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }

    /**
     * Verifica la condizione presente e aggiunge eventualmente al contesto il parametro
     * 
     * @param bean
     * @param requestParameters
     * @return True se la condizione e' verificata , false altrimenti
     */
    private boolean testConditionParameter(SourceBean bean, Map requestParameters) {
        // The name and value are recorded in requestParameters even when the test fails. Matching
        // is a case-insensitive substring test against each comma-separated VALUE. Example:
        // VALUE="A, B" with value "xab" gives XAB, which contains A, so the result is true.
        if (bean.containsAttribute("CONDITION.PARAMETER")) {
            SourceBean condition = (SourceBean) bean.getAttribute("CONDITION.PARAMETER");
            String name = (String) condition.getAttribute("NAME");
            String value = getParameterValue(condition);
            String conditionValues = (String) condition.getAttribute("VALUE");
            requestParameters.put(name, value);

            if (conditionValues == null || value == null) {
                return false;
            }
            value = value.toUpperCase();
            conditionValues = conditionValues.toUpperCase();

            StringTokenizer stk = new StringTokenizer(conditionValues, ",");
            while (stk.hasMoreTokens()) {
                String conditionValue = stk.nextToken().trim();
                if (value.indexOf(conditionValue) != -1) {
                    return true;
                }
            }
            return false;

        } else
            return true;
    }

}
