package it.eng.spago.util;

import it.eng.spago.base.NullValue;
import it.eng.spago.base.RequestContainer;
import it.eng.spago.base.ResponseContainer;
import it.eng.spago.base.SessionContainer;
import it.eng.spago.base.SourceBean;
import it.eng.spago.base.SourceBeanAttribute;
import it.eng.spago.base.SourceBeanException;
import it.eng.spago.configuration.ConfigSingleton;
import it.eng.spago.error.EMFInternalError;
import it.eng.spago.error.EMFUserError;
import it.eng.spago.tracing.TracerSingleton;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.StringTokenizer;

import javax.xml.namespace.QName;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;
import javax.xml.xpath.XPathVariableResolver;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Has no fields besides serialVersionUID, so an instance keeps nothing between calls: each lookup
 * goes to the ConfigSingleton instance and to the containers passed in.
 */
public class ConfigRowHandler implements Serializable {

  private static final long serialVersionUID = 1L;

  public ConfigRowHandler() {
  }

  /**
   * Returns one configuration entry: a clone renamed ROW, a List of such clones, or null. With an
   * "xpath" attribute, the query is compiled with its PARAMETER values, evaluated against a
   * Document built from the whole configuration, and the matched element is turned back into a
   * SourceBean. Otherwise the target bean comes from getBeanForSpecialAttributes, the "key" entry
   * is read from it (filtered when both filter values resolve to non-blank text), and SHORT_MESS
   * is refreshed. On a SourceBeanException the error is logged and dataRow is returned as it stood
   * at that point.
   */
  public Object getConfigRow(SourceBean statement, RequestContainer requestContainer,
      ResponseContainer responseContainer) {
    Object dataRow = null;
    try {
      if (statement.getAttribute("xpath") != null) {
        String xquery = (String) statement.getAttribute("xpath");
        List<SourceBean> xparameters = statement.getAttributeAsList("PARAMETER");
        // Counts every '?' in the expression; a count that differs from the number of PARAMETER
        // entries only records an internal error on the response, and evaluation still goes ahead.
        int count = 0;
        for (int i = 0; i < xquery.length(); i++) {
          if (xquery.charAt(i) == '?') {
            count++;
          }
        }
        if (count != xparameters.size()) {
          responseContainer.getErrorHandler().addError(
              new EMFInternalError("ERROR", "Numero di parametri errato"));
        }
        SourceBean bean = ConfigSingleton.getInstance();
        XPathFactory factory = XPathFactory.newInstance();
        XPath xpath = factory.newXPath();
        try {
          XPathExpression expr = compileWithParameters(xpath, xquery, xparameters, requestContainer,
              responseContainer);
          // The XPath runs on a DOM Document built from the configuration, so the node it finds is
          // a DOM node and has to be converted back into a SourceBean.
          Document doc = bean.toDocument();
          // XPathConstants.NODE yields the first matching node, or null when nothing matches, in
          // which case sourceBeanFromNode also returns null.
          Node node = (Node) expr.evaluate(doc, XPathConstants.NODE);
          dataRow = sourceBeanFromNode(node);
        } catch (final XPathExpressionException e) {
          TracerSingleton.log("Spago", 4, "ConfigRowHandler::getConfigRow::Error",
              e);
        }
      } else {
        SourceBean genericBean = getBeanForSpecialAttributes(statement, requestContainer, responseContainer);
        String key = (String) statement.getAttribute("key");
        SourceBean filterParameterName = (SourceBean) statement.getAttribute("FILTER_PARAMETER_NAME");
        SourceBean filterParameterValue = (SourceBean) statement.getAttribute("FILTER_PARAMETER_VALUE");
        String paramName = null;
        String paramValue = null;
        if (filterParameterName != null && filterParameterValue != null) {
          paramName = (String) getParameter(filterParameterName, requestContainer, responseContainer);
          paramValue = (String) getParameter(filterParameterValue, requestContainer, responseContainer);
        }
        // Both values must be non-blank to filter. For example, a resolved name "NAME" with a
        // value of "  " falls back to the unfiltered getAttribute(key).
        if (paramName != null && paramName.trim().length() > 0 && paramValue != null && paramValue.trim().length() > 0) {
          dataRow = genericBean.getFilteredSourceBeanAttribute(key, paramName, paramValue);
        } else {
          dataRow = genericBean.getAttribute(key);
        }
        // Only this branch updates SHORT_MESS; an xpath lookup does not touch it.
        setShortMessage(statement, requestContainer, responseContainer);
      }
      // Controlla se esiste un attributo "default"
      String defaultKey = (String) statement.getAttribute("default");
      SourceBean defaultBean = null;
      // A blank or missing "default" attribute means no merge, but the found entry is still cloned
      // and renamed.
      if (defaultKey != null && defaultKey.trim().length() > 0) {
        // se esiste cerca nel Configurator un attributo con tale chiave
        defaultBean = (SourceBean) ConfigSingleton.getInstance().getAttribute(defaultKey);
      }
      // For a single bean, the clone comes before the merge, so the default attributes are
      // written into the returned clone and the live configuration bean stays as it is.
      if (dataRow != null && dataRow instanceof SourceBean) {
        // effettua il cloning del SourceBean
        dataRow = ((SourceBean) dataRow).cloneObject();
        // unisce il o i SourceBean con Configurator.default
        if (defaultBean != null) {
          ((SourceBean) dataRow).mergeWidth(defaultBean);
        }
        ((SourceBean) dataRow).setName("ROW");
      }
      // In the list case, each bean is replaced in the list by its clone, renamed ROW and merged
      // with the default.
      if (dataRow != null && dataRow instanceof List) {
        // unisce il o i SourceBean con Configurator.default
        for (ListIterator iter = ((List) dataRow).listIterator(); iter.hasNext();) {
          Object row = iter.next();
          if (row != null && row instanceof SourceBean) {
            row = ((SourceBean) row).cloneObject();
            iter.set(row);
            ((SourceBean) row).setName("ROW");
            // The name is set to ROW again after the merge, so the row carries that name both
            // before and after mergeWidth.
            if (defaultBean != null) {
              ((SourceBean) row).mergeWidth(defaultBean);
            }
            ((SourceBean) row).setName("ROW");
          }
        }
      }
    } catch (SourceBeanException e) {
      TracerSingleton.log("Spago", 4, "ConfigRowHandler::getConfigRow::Error", e);
    }
    // The result is null when the xpath expression fails to compile or evaluate, or when the key
    // has no entry in the target bean.
    return dataRow;
  }

  /**
   * Builds a space-separated summary from the resolved page, module and fieldset names, the key,
   * and the filter value in parentheses, and stores it as SHORT_MESS in the permanent session
   * container. Each of "page", "module" and "fieldset" holds the NAME of a PARAMETER entry of the
   * statement, and that entry is resolved through getParameter. Example: page "P", module "M", key
   * "CONFIG.FIELD" and filter value "x" give "P M CONFIG.FIELD (x)".
   */
  private void setShortMessage(SourceBean statement, RequestContainer requestContainer,
      ResponseContainer responseContainer) {
    String message = "";
    String pageKey = (String) statement.getAttribute("page");
    String moduleKey = (String) statement.getAttribute("module");
    String fieldsetKey = (String) statement.getAttribute("fieldset");
    String key = (String) statement.getAttribute("key");
    SourceBean filterParameterValue = (SourceBean) statement.getAttribute("FILTER_PARAMETER_VALUE");
    if (pageKey != null && pageKey.trim().length() > 0) {
      String pageName = (String) getParameter(
          (SourceBean) statement.getFilteredSourceBeanAttribute("PARAMETER", "NAME", pageKey), requestContainer,
          responseContainer);
      message += pageName.trim() + " ";
    }
    if (moduleKey != null && moduleKey.trim().length() > 0) {
      String moduleName = (String) getParameter(
          (SourceBean) statement.getFilteredSourceBeanAttribute("PARAMETER", "NAME", moduleKey), requestContainer,
          responseContainer);
      message += moduleName.trim() + " ";
    }
    if (fieldsetKey != null && fieldsetKey.trim().length() > 0) {
      String fieldsetName = (String) getParameter(
          (SourceBean) statement.getFilteredSourceBeanAttribute("PARAMETER", "NAME", fieldsetKey), requestContainer,
          responseContainer);
      message += fieldsetName.trim() + " ";
    }
    if (key != null && key.trim().length() > 0) {
      message += key.trim() + " ";
    }
    if (filterParameterValue != null) {
      // The filter value is appended through string concatenation, so a null result shows as
      // "(null)".
      message += "(" + getParameter(filterParameterValue, requestContainer, responseContainer) + ")";
    }

    SessionContainer permanentContainer = requestContainer.getSessionContainer().getPermanentContainer();
    // Deleting first leaves exactly one SHORT_MESS attribute, holding this message.
    permanentContainer.delAttribute("SHORT_MESS");
    permanentContainer.setAttribute("SHORT_MESS", message);
  }

  /**
   * Removes the entries under "key" of the target bean whose filter attribute equals the filter
   * value, both resolved through getParameter. Returns false only when a SourceBeanException is
   * caught.
   */
  public boolean deleteConfigRow(SourceBean statement, RequestContainer requestContainer,
      ResponseContainer responseContainer) {
    boolean ret = true;
    try {
      SourceBean genericBean = getBeanForSpecialAttributes(statement, requestContainer, responseContainer);
      String key = (String) statement.getAttribute("key");
      String paramName = (String) getParameter((SourceBean) statement.getAttribute("FILTER_PARAMETER_NAME"),
          requestContainer, responseContainer);
      String paramValue = (String) getParameter((SourceBean) statement.getAttribute("FILTER_PARAMETER_VALUE"),
          requestContainer, responseContainer);
      genericBean.delAttribute(key, paramName, paramValue);
      // Deleting a module also deletes, from the same target bean, the VALIDATIONS.SERVICE entry
      // that matches the same filter name and value.
      if (key.equalsIgnoreCase("MODULES.MODULE")) {
        key = "VALIDATIONS.SERVICE";
        genericBean.delAttribute(key, paramName, paramValue);
      }
    } catch (SourceBeanException e) {
      TracerSingleton.log("Spago", 4, "ConfigRowHandler::deleteConfigRow::Error", e);
      ret = false;
    }
    return ret;
  }

  /**
   * Adds newBean to the configuration. Empty values are stripped first. The parent is then chosen:
   * the filtered child under "key" when both filter parameters are present, otherwise the "key"
   * child (created when absent), otherwise the target bean itself. Returns false only when a
   * SourceBeanException is caught.
   */
  public boolean insertConfigRow(SourceBean statement, SourceBean newBean, RequestContainer requestContainer,
      ResponseContainer responseContainer) {
    boolean ret = true;
    try {
      // bonifica il SourceBean rimuovendo i valori vuoti
      SourceBeanAttribute attributo;
      for (Iterator iter = newBean.getContainedAttributes().iterator(); iter.hasNext();) {
        attributo = (SourceBeanAttribute) iter.next();
        String attributeKey = attributo.getKey();
        // An attribute with a null value is kept; only values whose text is the empty string are
        // removed.
        if (attributo.getValue() != null) {
          if (attributo.getValue().toString().length() == 0) {
            newBean.delAttribute(attributeKey);
          }
        }
      }
      SourceBean genericBean = getBeanForSpecialAttributes(statement, requestContainer, responseContainer);
      String key = (String) statement.getAttribute("key");
      SourceBean filterParameterName = (SourceBean) statement.getAttribute("FILTER_PARAMETER_NAME");
      SourceBean filterParameterValue = (SourceBean) statement.getAttribute("FILTER_PARAMETER_VALUE");
      String paramName;
      String paramValue;
      // Both filter definitions must be present; the resolved values then select which existing
      // child under key receives the new bean.
      if (filterParameterName != null && filterParameterValue != null) {
        paramName = (String) getParameter(filterParameterName, requestContainer, responseContainer);
        paramValue = (String) getParameter(filterParameterValue, requestContainer, responseContainer);
        genericBean = (SourceBean) genericBean.getFilteredSourceBeanAttribute(key, paramName, paramValue);
      } else if (key != null && key.trim().length() > 0) {
        // A missing key child is created as an empty bean named after key, so the first insert
        // under a new key still has a parent.
        if (genericBean.getAttribute(key) == null) {
          SourceBean bean = new SourceBean(key);
          genericBean.setAttribute(bean);
        }
        genericBean = (SourceBean) genericBean.getAttribute(key);
      }
      genericBean.setAttribute(newBean);
    } catch (SourceBeanException e) {
      TracerSingleton.log("Spago", 4, "ConfigRowHandler::insertConfigRow::Error", e);
      ret = false;
    }
    return ret;
  }

  /**
   * Overwrites attributes of one configuration bean with values from the statement's PARAMETER
   * entries. The bean is narrowed by key and filter only when no "node" attribute is present,
   * because with "node" getBeanForSpecialAttributes has already walked to the exact bean. Returns
   * false only when a SourceBeanException is caught.
   */
  public boolean updateConfigRow(SourceBean statement, RequestContainer requestContainer,
      ResponseContainer responseContainer) {
    boolean ret = true;
    try {
      SourceBean genericBean = getBeanForSpecialAttributes(statement, requestContainer, responseContainer);
      if (statement.getAttribute("node") == null) {
        // check se è stato definito il nodo
        String key = (String) statement.getAttribute("key");
        String paramName = (String) getParameter((SourceBean) statement.getAttribute("FILTER_PARAMETER_NAME"),
            requestContainer, responseContainer);
        String paramValue = (String) getParameter((SourceBean) statement.getAttribute("FILTER_PARAMETER_VALUE"),
            requestContainer, responseContainer);
        genericBean = (SourceBean) genericBean.getFilteredSourceBeanAttribute(key, paramName, paramValue);
      }
      List<SourceBean> parameters = statement.getAttributeAsList("PARAMETER");
      String parameterName, parameterScope;
      Object parameterValue;
      for (SourceBean parameter : parameters) {
        // The NAME of each PARAMETER is used both as the name looked up in SCOPE and as the
        // attribute updated in the target bean.
        parameterName = (String) parameter.getAttribute("NAME");
        parameterScope = (String) parameter.getAttribute("SCOPE");
        parameterValue = ContextScooping.getScopedParameter(requestContainer, responseContainer, parameterName,
            parameterScope, parameter);
        // Null values and values with empty text leave the attribute unchanged, so a parameter
        // without a value does not clear the configured one.
        if (parameterValue != null && parameterValue.toString().length() > 0) {
          genericBean.updAttribute(parameterName, parameterValue);
        }
      }
    } catch (SourceBeanException e) {
      TracerSingleton.log("Spago", 4, "ConfigRowHandler::updateConfigRow::Error", e);
      ret = false;
    }
    return ret;
  }

  /**
   * Recupera il SourceBean di Congurator su cui operare per le operazioni di aggiornamento/inserimento e
   * cancellazione. Interroga il SourceBean "statement" per i seguenti nodi: <br/>
   * "node": se esiste come ultimo nodo della query ritorna un SourceBean contenente i nodi delimitati dal carattere
   * '?' (punto interrogativo), se non esiste allora prova con i nodi seguenti: <br/>
   * "page": se esiste lo usa come filtro della ricerca ritornando un SourceBean, se contiene altri elementi compone
   * i moduli da essa raggiungibili comportandosi come tale. Può elaborare solo un SourceBean con struttura simile
   * al SourceBean "ROOT". <br/>
   * "module": se esiste lo usa come filtro della ricerca ritornando un SourceBean. <br/>
   * "fieldset": se esiste lo usa come filtro della ricerca ritornando un SourceBean;
   * 
   * @param statement
   *          Il SourceBean di configurazione.
   * @param requestContainer
   *          Il RequestContainer che contiene le istanze dei parametri.
   * @param responseContainer
   *          Il ResponseContainer.
   * 
   * @return Il SourceBean di Configurator.
   */
  private SourceBean getBeanForSpecialAttributes(SourceBean statement, RequestContainer requestContainer,
      ResponseContainer responseContainer) throws SourceBeanException {
    // With none of "node", "page", "module" or "fieldset" set, the whole configuration root is
    // returned.
    SourceBean genericBean = ConfigSingleton.getInstance();
    if (statement.getAttribute("node") != null) {
      String query = (String) statement.getAttribute("node");
      List<SourceBean> xparameters = statement.getAttributeAsList("SELECT_PARAMETER");
      int count = 0;
      for (int i = 0; i < query.length(); i++) {
        if (query.charAt(i) == '?') {
          count++;
        }
      }
      if (count != xparameters.size()) {
        responseContainer.getErrorHandler().addError(
            new EMFInternalError("ERROR", "Numero di parametri errato"));
      }
      SourceBean bean = ConfigSingleton.getInstance();
      Iterator<SourceBean> parameters = xparameters.iterator();
      String elab = query;
      SourceBean parameter;
      String parName, parValue;
      // Each "[?]" closes a path segment. The text before it is a dotted path looked up in the
      // current bean and filtered by the next SELECT_PARAMETER, using its NAME as the attribute
      // name and its resolved value as the value; the match becomes the bean for the next segment.
      // Example: "PAGES.PAGE[?]MODULES.MODULE[?]" with parameters NAME=P1 and NAME=M1 first finds
      // page P1, then module M1 inside it.
      while (elab.indexOf("[?]") >= 0) {
        parameter = parameters.next();
        parName = (String) parameter.getAttribute("NAME");
        parValue = (String) getParameter(parameter, requestContainer, responseContainer);
        bean = (SourceBean) bean.getFilteredSourceBeanAttribute(elab.substring(0, elab.indexOf("[?]")), parName,
            parValue);
        // Adding 3 skips the three characters of "[?]", so the next segment starts right after the
        // placeholder.
        elab = elab.substring(elab.indexOf("[?]") + 3);
      }
      // Text after the last "[?]" is not looked up; the bean matched by the last filter is the
      // result.
      genericBean = bean;
    } else {
      String key;
      String pageKey = (String) statement.getAttribute("page");
      String moduleKey;
      String fieldsetKey;
      // Builds a new ROOT holding a MODULES bean filled with the configuration of every module the
      // page lists, so a later key such as MODULES.MODULE works on that page's modules only.
      if (pageKey != null && pageKey.trim().length() > 0) {
        String pageName = (String) getParameter(
            (SourceBean) statement.getFilteredSourceBeanAttribute("PARAMETER", "NAME", pageKey), requestContainer,
            responseContainer);
        if (pageName != null) {
          SourceBean pageBean = (SourceBean) ConfigSingleton.getInstance()
              .getFilteredSourceBeanAttribute("PAGES.PAGE", "NAME", pageName);
          // A page missing from the configuration has no modules.
          if (pageBean == null) {
            pageBean = new SourceBean("PAGE");
          }
          key = "MODULES.MODULE";
          // Pages with a GRAPH attribute list their modules under GRAPH.MODULES.MODULE instead of
          // MODULES.MODULE.
          if (pageBean.containsAttribute("GRAPH")) {
            key = "GRAPH." + key;
          }
          String moduleName = null;
          SourceBean moduleBean = null;
          genericBean = new SourceBean("ROOT");
          SourceBean newModuleBean = new SourceBean("MODULES");
          for (Iterator iter = pageBean.getAttributeAsList(key).iterator(); iter.hasNext();) {
            moduleName = (String) ((SourceBean) iter.next()).getAttribute("NAME");
            moduleBean = (SourceBean) ConfigSingleton.getInstance().getFilteredSourceBeanAttribute(
                "MODULES.MODULE", "NAME", moduleName);
            // Listed names that have no module in the configuration are skipped.
            if (moduleBean != null) {
              newModuleBean.setAttribute(moduleBean);
            }
          }
          genericBean.setAttribute(newModuleBean);
        }
      }
      // A module, when given, replaces whatever the page step produced with that module's own
      // configuration bean, so module takes precedence over page.
      moduleKey = (String) statement.getAttribute("module");
      if (moduleKey != null && moduleKey.trim().length() > 0) {
        String moduleName = (String) getParameter(
            (SourceBean) statement.getFilteredSourceBeanAttribute("PARAMETER", "NAME", moduleKey), requestContainer,
            responseContainer);
        if (moduleName != null) {
          genericBean = (SourceBean) ConfigSingleton.getInstance().getFilteredSourceBeanAttribute(
              "MODULES.MODULE", "NAME", moduleName);
        }
      }
      fieldsetKey = (String) statement.getAttribute("fieldset");
      // The fieldset narrows the current bean, reading CONFIG.FIELDS.FIELDSET relative to it;
      // after a module step this selects a fieldset of that module.
      if (fieldsetKey != null && fieldsetKey.trim().length() > 0) {
        String fieldsetName = (String) getParameter(
            (SourceBean) statement.getFilteredSourceBeanAttribute("PARAMETER", "NAME", fieldsetKey),
            requestContainer, responseContainer);
        if (fieldsetName != null) {
          genericBean = (SourceBean) genericBean.getFilteredSourceBeanAttribute("CONFIG.FIELDS.FIELDSET", "NAME",
              fieldsetName);
        }
      }
    }
    return genericBean;
  }

  /**
   * Produces a ROWS bean whose ROW children each carry DISPLAY and VALUE. With "modulepage", the
   * rows are the module names of that page. Otherwise they are read from the entries under "key",
   * using the displayKey and valueKey attributes. The result is null when the page name resolves
   * to null or the page is not configured. On a SourceBeanException the error is logged and the
   * ROWS built so far is returned.
   */
  public SourceBean getConfigForQuery(SourceBean statement, RequestContainer requestContainer,
      ResponseContainer responseContainer) {
    SourceBean rowsSourceBean = null;
    String pageKey = (String) statement.getAttribute("modulepage");
    if (pageKey != null && pageKey.trim().length() > 0) {
      String pageName = (String) getParameter(
          (SourceBean) statement.getFilteredSourceBeanAttribute("PARAMETER", "NAME", pageKey), requestContainer,
          responseContainer);
      if (pageName != null) {
        SourceBean pageBean = (SourceBean) ConfigSingleton.getInstance()
            .getFilteredSourceBeanAttribute("PAGES.PAGE", "NAME", pageName);
        // A page missing from the configuration gives null, as a missing page name does.
        if (pageBean == null) {
          return rowsSourceBean;
        }
        String key = "MODULES.MODULE";
        if (pageBean.containsAttribute("GRAPH")) {
          key = "GRAPH." + key;
        }
        try {
          rowsSourceBean = new SourceBean("ROWS");
          SourceBean rowBean = null;
          String name;
          // Each module name fills both DISPLAY and VALUE.
          for (Iterator iter = pageBean.getAttributeAsList(key).iterator(); iter.hasNext();) {
            name = (String) ((SourceBean) iter.next()).getAttribute("NAME");
            rowBean = new SourceBean("ROW");
            rowBean.setAttribute("DISPLAY", name);
            rowBean.setAttribute("VALUE", name);
            rowsSourceBean.setAttribute(rowBean);
          }
        } catch (SourceBeanException e) {
          TracerSingleton.log("Spago", 4,
              "ConfigRowHandler::getConfigForQuery::Error", e);
        }
      }
    } else {
      String keyName = (String) statement.getAttribute("key");
      String displayKey = (String) statement.getAttribute("displayKey");
      String valueKey = (String) statement.getAttribute("valueKey");
      // Without displayKey, the valueKey attribute is used for both the shown text and the value.
      if (displayKey == null) {
        displayKey = valueKey;
      }
      try {
        List<Object> elementi = null;
        rowsSourceBean = new SourceBean("ROWS");
        SourceBean rowBean = null;
        // Three keys are read from inside one named container instead of the root: fieldsets from
        // a module, columns from an action and fields from a lookup. In each case the container
        // name comes from the first PARAMETER, looked up in its SCOPE.
        if (keyName.equalsIgnoreCase("CONFIG.FIELDS.FIELDSET")) {
          elementi = new ArrayList<Object>(0);
          List<SourceBean> parametri = statement.getAttributeAsList("PARAMETER");
          String parameterName = (String) parametri.get(0).getAttribute("NAME");
          String parameterScope = (String) parametri.get(0).getAttribute("SCOPE");
          String subKey = (String) statement.getAttribute("SUBKEY");
          String moduleName = (String) ContextScooping.getScopedParameter(requestContainer, responseContainer,
              parameterName, parameterScope);
          SourceBean modulo = (SourceBean) ConfigSingleton.getInstance().getFilteredSourceBeanAttribute(
              "MODULES.MODULE", "NAME", moduleName);
          List<SourceBean> elementiSuperiori = modulo.getAttributeAsList(keyName);
          for (SourceBean elem : elementiSuperiori) {
            // With a SUBKEY, each fieldset is replaced by its SUBKEY children. For example, two
            // fieldsets with three FIELD children each and SUBKEY "FIELD" yield six rows.
            if (subKey != null && subKey.trim().length() > 0) {
              for (SourceBean elemento : elem.getAttributeAsList(subKey)) {
                elementi.add(elemento);
              }
            } else {
              elementi.add(elem);
            }
          }
        } else if (keyName.equalsIgnoreCase("CONFIG.COLUMNS.COLUMN")) {
          elementi = new ArrayList<Object>(0);
          List<SourceBean> parametri = statement.getAttributeAsList("PARAMETER");
          String parameterName = (String) parametri.get(0).getAttribute("NAME");
          String parameterScope = (String) parametri.get(0).getAttribute("SCOPE");
          String actionName = (String) ContextScooping.getScopedParameter(requestContainer, responseContainer,
              parameterName, parameterScope);
          // The resolved name selects an ACTIONS.ACTION entry, and every CONFIG.COLUMNS.COLUMN
          // inside it becomes a row.
          SourceBean action = (SourceBean) ConfigSingleton.getInstance().getFilteredSourceBeanAttribute(
              "ACTIONS.ACTION", "NAME", actionName);
          List<SourceBean> elementiSuperiori = action.getAttributeAsList(keyName);
          for (SourceBean elem : elementiSuperiori) {
            elementi.add(elem);
          }
        } else if (keyName.equalsIgnoreCase("CONFIG.FIELD")) {
          elementi = new ArrayList<Object>(0);
          List<SourceBean> parametri = statement.getAttributeAsList("PARAMETER");
          String parameterName = (String) parametri.get(0).getAttribute("NAME");
          String parameterScope = (String) parametri.get(0).getAttribute("SCOPE");
          String lookupName = (String) ContextScooping.getScopedParameter(requestContainer, responseContainer,
              parameterName, parameterScope);
          SourceBean lookup = (SourceBean) ConfigSingleton.getInstance()
              .getFilteredSourceBeanAttribute("LOOKUPS.LOOKUP", "NAME", lookupName);
          // A missing lookup leaves elementi empty, so ROWS comes back with no ROW children.
          if (lookup != null) {
            List<SourceBean> elementiSuperiori = lookup.getAttributeAsList(keyName);
            for (SourceBean elem : elementiSuperiori) {
              elementi.add(elem);
            }
          }
        } else {
          // Any other key is read from the configuration root and copied into a new list.
          elementi = new ArrayList<Object>(ConfigSingleton.getInstance().getAttributeAsList(keyName));
        }
        String display;
        String value;
        for (Object bean : elementi) {
          // Each element is cast to SourceBean and its display and value attributes are cast to
          // String; a missing attribute gives a null DISPLAY or VALUE.
          display = (String) ((SourceBean) bean).getAttribute(displayKey);
          value = (String) ((SourceBean) bean).getAttribute(valueKey);
          rowBean = new SourceBean("ROW");
          rowBean.setAttribute("DISPLAY", display);
          rowBean.setAttribute("VALUE", value);
          rowsSourceBean.setAttribute(rowBean);
        }
      } catch (SourceBeanException e) {
        TracerSingleton.log("Spago", 4,
            "ConfigRowHandler::getConfigForQuery::Error", e);
      }
    }
    return rowsSourceBean;
  }

  /**
   * Ritorna la lista corrispondente alla chiave "key" (o all'espressione "xpath") nella configurazione associata al
   * SourceBean "statement", filtrata dagli eventuali FILTER_PARAMETER e unita all'eventuale attributo "default".
   * 
   * @param statement
   *          Il SourceBean con le chiavi che filtrano la lista della configurazione
   * @param requestContainer
   *          Il RequestContainer contenente i parametri
   * @param responseContainer
   *          Il ResponseContainer
   * @return La lista di SourceBean.
   */
  public List getConfigList(SourceBean statement, RequestContainer requestContainer,
      ResponseContainer responseContainer) {
    // Lists configuration entries in the same two ways as getConfigRow: evaluating an XPath node
    // set, or reading "key" from the target bean with optional filtering. The list is then
    // narrowed by every FILTER_PARAMETER and, when "default" is set, each row is replaced by a
    // clone merged with the default bean. Unlike getConfigRow, this does not update SHORT_MESS.
    List listBean = null;
    try {
      if (statement.getAttribute("xpath") != null) {
        String xquery = (String) statement.getAttribute("xpath");
        List<SourceBean> xparameters = statement.getAttributeAsList("PARAMETER");
        int count = 0;
        for (int i = 0; i < xquery.length(); i++) {
          if (xquery.charAt(i) == '?') {
            count++;
          }
        }
        if (count != xparameters.size()) {
          responseContainer.getErrorHandler().addError(
              new EMFInternalError("ERROR", "Numero di parametri errato"));
        }
        SourceBean bean = ConfigSingleton.getInstance();
        XPathFactory factory = XPathFactory.newInstance();
        XPath xpath = factory.newXPath();
        try {
          XPathExpression expr = compileWithParameters(xpath, xquery, xparameters, requestContainer,
              responseContainer);
          Document doc = bean.toDocument();
          NodeList result = (NodeList) expr.evaluate(doc, XPathConstants.NODESET);
          List<SourceBean> elencoOggetti = new ArrayList<SourceBean>();
          // Each node of the result set is converted separately by sourceBeanFromNode, so every
          // match becomes its own SourceBean tree.
          for (int i = 0; i < result.getLength(); i++) {
            Node node = result.item(i);
            elencoOggetti.add(sourceBeanFromNode(node));
          }
          listBean = elencoOggetti;
        } catch (final XPathExpressionException e) {
          TracerSingleton.log("Spago", 4, "ConfigRowHandler::getConfigList::Error",
              e);
        }
      } else {
        SourceBean genericBean = getBeanForSpecialAttributes(statement, requestContainer, responseContainer);
        String key = (String) statement.getAttribute("key");
        SourceBean filterParameterName = (SourceBean) statement.getAttribute("FILTER_PARAMETER_NAME");
        SourceBean filterParameterValue = (SourceBean) statement.getAttribute("FILTER_PARAMETER_VALUE");
        String paramName = null;
        String paramValue = null;
        // Controlla se sono attivi i filtri sugli attributi del Configurator
        if (filterParameterName != null && filterParameterValue != null) {
          paramName = (String) getParameter(filterParameterName, requestContainer, responseContainer);
          paramValue = (String) getParameter(filterParameterValue, requestContainer, responseContainer);
        }
        // Esegue la restituzione di una lista filtrata dagli attributi del SourceBean query_definition
        if (paramName != null && paramValue != null) {
          listBean = genericBean.getFilteredSourceBeanAttributeAsList(key, paramName, paramValue);
        } else {
          listBean = genericBean.getAttributeAsList(key);
        }
      }
      // Gestione dei FILTER_PARAMS
      for (SourceBean filterParameter : statement.getAttributeAsList("FILTER_PARAMETER")) {
        if (filterParameter != null) {
          listBean = filterByParameter(listBean, filterParameter, requestContainer, responseContainer);
        }
      }
      // -- fine gestione dei FILTER_PARAMS
      // Controlla se esiste un attributo "default"
      String defaultKey = (String) statement.getAttribute("default");
      SourceBean defaultBean = null;
      // An XPath error before this point leaves listBean null, and there is nothing to merge.
      if (defaultKey != null && defaultKey.trim().length() > 0 && listBean != null) {
        // se esiste cerca nel Configurator un attributo con tale chiave
        defaultBean = (SourceBean) ConfigSingleton.getInstance().getAttribute(defaultKey);
        // Each row is replaced by its clone before the merge, so the live configuration stays as
        // it is.
        for (ListIterator iter = listBean.listIterator(); iter.hasNext();) {
          // unisce il o i SourceBean con Configurator.default
          Object row = iter.next();
          if (row != null && row instanceof SourceBean) {
            row = ((SourceBean) row).cloneObject();
            iter.set(row);
            ((SourceBean) row).mergeWidth(defaultBean);
            // Calendar and text-area settings may arrive through the default merge; those that do
            // not belong to the row's WIDGET are removed. CALSEP and CALFMT stay only on CALENDAR
            // rows, and INSERT.TEXT_AREA and UPDATE.TEXT_AREA only on TEXT_AREA rows.
            if (((SourceBean) row).containsAttribute("WIDGET")) {
              String widget = (String) ((SourceBean) row).getAttribute("WIDGET");
              if (!widget.equalsIgnoreCase("CALENDAR")) {
                ((SourceBean) row).delAttribute("CALSEP");
                ((SourceBean) row).delAttribute("CALFMT");
              }
              if (!widget.equalsIgnoreCase("TEXT_AREA")) {
                ((SourceBean) row).delAttribute("INSERT.TEXT_AREA");
                ((SourceBean) row).delAttribute("UPDATE.TEXT_AREA");
              }
            }
          }
        }
      }
    } catch (SourceBeanException e) {
      TracerSingleton.log("Spago", 4, "ConfigRowHandler::getConfigList::Error", e);
    }
    return listBean;
  }

  private XPathExpression compileWithParameters(XPath xpath, String xquery, List<SourceBean> xparameters,
      RequestContainer requestContainer, ResponseContainer responseContainer) throws XPathExpressionException {
    List<String> tokens = new ArrayList<String>();
    // StringTokenizer drops the '?' characters themselves and returns no empty tokens for leading
    // or consecutive '?'.
    StringTokenizer tokenizer = new StringTokenizer(xquery, "?");
    while (tokenizer.hasMoreTokens()) {
      tokens.add(tokenizer.nextToken());
    }
    final Map<String, Object> values = new HashMap<String, Object>();
    Iterator<SourceBean> paramsIterator = xparameters.iterator();
    StringBuffer sbuff = new StringBuffer();
    int i = 0;
    // The loop stops at whichever runs out first, tokens or parameters, and the variable number
    // follows the token index.
    for (; i < tokens.size() && paramsIterator.hasNext(); i++) {
      String element = tokens.get(i);
      if (i + 1 < tokens.size() && element.length() > 0) {
        char quote = element.charAt(element.length() - 1);
        String following = tokens.get(i + 1);
        // A quote at the end of this token that is repeated at the start of the next one encloses
        // the placeholder, and both are cut; unequal quotes, such as ' before and " after, are
        // kept.
        if ((quote == '\'' || quote == '"') && following.length() > 0 && following.charAt(0) == quote) {
          element = element.substring(0, element.length() - 1);
          tokens.set(i + 1, following.substring(1));
        }
      }
      sbuff.append(element);
      String parValue = (String) getParameter(paramsIterator.next(), requestContainer, responseContainer);
      // A missing value is bound as the empty text.
      values.put("p" + i, parValue == null ? "" : parValue);
      sbuff.append("$p").append(i);
    }
    // Appends the token right after the last bound placeholder, which is "]" in the example above.
    if (i < tokens.size()) {
      sbuff.append(tokens.get(i));
    }
    // The resolver keys on the variable's local name, so "$p0" reads values.get("p0"); a name not
    // in the map resolves to null.
    xpath.setXPathVariableResolver(new XPathVariableResolver() {
      public Object resolveVariable(QName name) {
        return values.get(name.getLocalPart());
      }
    });
    return xpath.compile(sbuff.toString());
  }

  /**
   * Keeps the rows whose KEY attribute contains the resolved filter value. The list is returned
   * unchanged when the parameter is null, the list is null or empty, or the value is null or
   * blank. Example: value "ab" keeps a row whose KEY is "xAbY" (compared as "XABY" against "AB")
   * and drops one whose KEY is "a-b".
   */
  private List filterByParameter(List listBean, SourceBean parameter, RequestContainer requestContainer,
      ResponseContainer responseContainer) {
    if (parameter != null && listBean != null && listBean.size() > 0) {
      String parameterType = (String) parameter.getAttribute("TYPE");
      String parameterValue = (String) parameter.getAttribute("VALUE");
      String parameterScope = (String) parameter.getAttribute("SCOPE");
      // UPPERCASE defaults to "FALSE", and Boolean.parseBoolean accepts "true" in any letter case.
      boolean uppercase = Boolean.parseBoolean((String) parameter.getAttribute("UPPERCASE", "FALSE"));
      Object parameterValueObject = null;
      // With TYPE ABSOLUTE, VALUE is the filter text itself; otherwise VALUE names a parameter
      // that is looked up in SCOPE.
      if (parameterType.equalsIgnoreCase("ABSOLUTE")) {
        parameterValueObject = parameterValue;
      } else {
        parameterValueObject = ContextScooping.getScopedParameter(requestContainer, responseContainer, parameterValue,
            parameterScope, parameter);
      }
      if (uppercase && (parameterValueObject instanceof String)) {
        parameterValueObject = ((String) parameterValueObject).toUpperCase();
      }
      if (parameterValueObject != null && parameterValueObject.toString().trim().length() > 0) {
        String key = new StringBuffer().append(parameter.getAttribute("KEY")).toString().trim();
        ArrayList<SourceBean> returnBean = new ArrayList();
        String rowAttr = null;
        // The length check is implied by the contains test; rows where KEY is missing compare
        // against the text "null". Row text and value are both upper-cased, so the match ignores
        // case.
        int parLen = new StringBuffer().append(parameterValueObject).toString().length();
        for (SourceBean row : (List<SourceBean>) listBean) {
          rowAttr = new StringBuffer().append(row.getAttribute(key)).toString().trim().toUpperCase();
          if (rowAttr.length() >= parLen
              && rowAttr.indexOf(new StringBuffer().append(parameterValueObject).toString().toUpperCase()) != -1) {
            returnBean.add(row);
          }
        }
        listBean = returnBean;
      }
    }
    return listBean;
  }

  /**
   * Ritorna la lista degli attributi con chiave "key" del modulo "moduleName". Per la chiave "QUERIES" ritorna gli
   * statement definiti nella configurazione del modulo.
   * 
   * @param moduleName
   *          Il nome del modulo.
   * @param key
   *          La chiave della lista di attributi dei moduli da ritornare.
   * @param requestContainer
   *          Il RequestContainer contenente i parametri
   * @param responseContainer
   *          Il ResponseContainer
   * @return La lista di SourceBean.
   */
  private List getModulesAttributes(String moduleName, String key, RequestContainer requestContainer,
      ResponseContainer responseContainer) {
    // Returns null when key is null or no module has that name. A key of "QUERIES", in any letter
    // case, returns the module's statements through getModulesQueries instead of a plain attribute
    // list.
    List listBean = null;
    SourceBean moduleBean = (SourceBean) ConfigSingleton.getInstance().getFilteredSourceBeanAttribute(
        "MODULES.MODULE", "NAME", moduleName);
    if (key != null && moduleBean != null) {
      if (key.equalsIgnoreCase("QUERIES")) {
        listBean = getModulesQueries(moduleBean, key, requestContainer, responseContainer);
      } else {
        listBean = moduleBean.getAttributeAsList(key);
      }
    }
    return listBean;
  }

  /**
   * Ritorna la lista degli statement trovati nella configurazione del modulo.
   * 
   * @param requestContainer
   *          Il RequestContainer contenente i parametri
   * @param responseContainer
   *          Il ResponseContainer
   * @return La lista di SourceBean.
   */
  private List getModulesQueries(SourceBean moduleBean, String key, RequestContainer requestContainer,
      ResponseContainer responseContainer) {
    // Found queries are added in the order list, delete, select, insert, update; absent ones are
    // left out, so the list can be empty but is never null.
    List listBean = new ArrayList();
    // Verifica se il modulo usa un ROW_PROVIDER
    boolean hasRowProvider = moduleBean.containsAttribute("CONFIG.ROW_PROVIDER");
    // With a ROW_PROVIDER, the list and delete queries are read from the row provider's own
    // CONFIG; select, insert and update queries come from the module's CONFIG.QUERIES in both
    // cases.
    String listQueryPath = hasRowProvider ? "CONFIG.ROW_PROVIDER.CONFIG.LIST_QUERY" : "CONFIG.LIST_QUERY";
    addModuleQuery(listBean, moduleBean, listQueryPath, requestContainer, responseContainer);
    String deleteQueryPath = hasRowProvider ? "CONFIG.ROW_PROVIDER.CONFIG.DELETE_QUERY" : "CONFIG.DELETE_QUERY";
    addModuleQuery(listBean, moduleBean, deleteQueryPath, requestContainer, responseContainer);
    addModuleQuery(listBean, moduleBean, "CONFIG.QUERIES.SELECT_QUERY", requestContainer, responseContainer);
    addModuleQuery(listBean, moduleBean, "CONFIG.QUERIES.INSERT_QUERY", requestContainer, responseContainer);
    addModuleQuery(listBean, moduleBean, "CONFIG.QUERIES.UPDATE_QUERY", requestContainer, responseContainer);
    return listBean;
  }

  /**
   * Aggiunge lo statement alla lista.
   * 
   * @param listBean
   *          La lista degli statement.
   * @param moduleBean
   *          Il SourceBean di definizione del modulo.
   * @param key
   *          La chiave dove è contenuto lo statement da aggiungere.
   * @param requestContainer
   *          Il RequestContainer contenente i parametri.
   * @param responseContainer
   *          Il ResponseContainer
   */
  private void addModuleQuery(List listBean, SourceBean moduleBean, String key, RequestContainer requestContainer,
      ResponseContainer responseContainer) {
    SourceBean queryBean = (SourceBean) moduleBean.getAttribute(key);
    if (queryBean != null) {
      try {
        // The statement's XML is stored on the query bean as an "XML" attribute, rendered by
        // normalizeAttribute as an HTML table with one row per line. If this throws, the error
        // goes to the response error handler and the query is not added.
        queryBean.setAttribute("XML", normalizeAttribute(queryBean.toXML(false, true)));
        listBean.add(queryBean);
      } catch (Exception ex) {
        responseContainer.getErrorHandler().addError(new EMFInternalError("ERROR", ex));
      }
    }
  }

  /**
   * Ritorna la lista delle configurazioni dei moduli della pagina "pageName".
   * 
   * @param pageName
   *          Il nome della pagina.
   * @param requestContainer
   *          Il RequestContainer contenente i parametri
   * @param responseContainer
   *          Il ResponseContainer
   * @return La lista di SourceBean.
   */
  private List getModules(String pageName, RequestContainer requestContainer, ResponseContainer responseContainer) {
    // A null page name gives null with no error; an unknown page gives null plus a WARNING user
    // error on the response.
    List listBean = null;
    String keyName;
    if (pageName != null) {
      // verifica se la pagina esiste in Configurator
      SourceBean pageBean = (SourceBean) ConfigSingleton.getInstance().getFilteredSourceBeanAttribute(
          "PAGES.PAGE", "NAME", pageName);
      if (pageBean != null) {
        // verifica se ha un grafo
        boolean hasGraphDefinition = pageBean.containsAttribute("class");
        keyName = hasGraphDefinition ? "GRAPH.MODULES.MODULE" : "MODULES.MODULE";
        // compone la lista di moduli da ritornare
        List moduleList = pageBean.getAttributeAsList(keyName);
        listBean = getModules(moduleList, requestContainer, responseContainer);
      } else {
        responseContainer.getErrorHandler().addError(
            new EMFUserError("WARNING", "Configurazione per la pagina '" + pageName + "' NON trovata"));
      }
    }
    return listBean;
  }

  /**
   * Ritorna la lista delle configurazioni dei moduli indicati nella lista.
   * 
   * @param moduleList
   *          La lista dei SourceBean con il nome dei moduli.
   * @param requestContainer
   *          Il RequestContainer contenente i parametri
   * @param responseContainer
   *          Il ResponseContainer
   * @return La lista di SourceBean.
   */
  private List getModules(List moduleList, RequestContainer requestContainer, ResponseContainer responseContainer) {
    // Returns null, not an empty list, when moduleList has no non-null entries; each entry's NAME
    // is looked up among the configured modules.
    List listBean = null;
    for (Iterator modIter = moduleList.iterator(); modIter.hasNext();) {
      Object mod = modIter.next();
      if (mod != null) {
        String modName = (String) ((SourceBean) mod).getAttribute("NAME");
        SourceBean moduleBean = (SourceBean) ConfigSingleton.getInstance().getFilteredSourceBeanAttribute(
            "MODULES.MODULE", "NAME", modName);
        if (listBean == null) {
          listBean = new ArrayList();
        }
        try {
          // se il modulo usa un ROW_PROVIDER ne copia il POOL nella configurazione del modulo
          boolean hasRowProvider = moduleBean.containsAttribute("CONFIG.ROW_PROVIDER");
          if (hasRowProvider) {
            String pool = (String) moduleBean.getAttribute("CONFIG.ROW_PROVIDER.CONFIG.POOL");
            ((SourceBean) moduleBean.getAttribute("CONFIG")).setAttribute("POOL", pool);
          }
        } catch (Exception ex) {
          // Any exception from copying POOL is recorded on the response, and the module bean is
          // still added to the list below.
          responseContainer.getErrorHandler().addError(new EMFInternalError("ERROR", ex));
        }
        listBean.add(moduleBean);
      }
    }
    return listBean;
  }

  /**
   * Resolves one PARAMETER definition. TYPE ABSOLUTE returns VALUE as written; any other TYPE
   * treats VALUE as the name to look up in SCOPE through ContextScooping, which also receives the
   * whole bean. Example: TYPE ABSOLUTE, VALUE "abc" and UPPERCASE "true" give "ABC".
   */
  public Object getParameter(SourceBean parameterBean, RequestContainer requestContainer,
      ResponseContainer responseContainer) {
    String parameterType = (String) parameterBean.getAttribute("TYPE");
    String parameterValue = (String) parameterBean.getAttribute("VALUE");
    String parameterScope = (String) parameterBean.getAttribute("SCOPE");
    boolean uppercase = Boolean.parseBoolean((String) parameterBean.getAttribute("UPPERCASE", "FALSE"));
    Object parameterValueObject = null;
    if (parameterType.equalsIgnoreCase("ABSOLUTE")) {
      parameterValueObject = parameterValue;
    } else {
      parameterValueObject = ContextScooping.getScopedParameter(requestContainer, responseContainer, parameterValue,
          parameterScope, parameterBean);
    }
    // A NullValue from the scope lookup is returned as plain null, so callers only need a null
    // check.
    if (parameterValueObject instanceof NullValue) {
      parameterValueObject = null;
    }
    // Upper-casing applies only to String results; other value types are returned unchanged.
    if (uppercase && (parameterValueObject instanceof String)) {
      parameterValueObject = ((String) parameterValueObject).toUpperCase();
    }
    return parameterValueObject;
  }

  /**
   * Renders text as an HTML table with one row per line, escaping &, ", < and > and dropping \r.
   * Example: "a<b\nc" gives <table id="titletb"><tr><td id="titletb">a&lt;b</td></tr><tr><td
   * id="titletb">c</td></tr></table>.
   */
  public String normalizeAttribute(String attribute) {
    // A null input gives null. An empty string gives just the opening and closing table tags,
    // because a row is opened only when a character is read.
    if (attribute == null) {
      return null;
    } else {
      char[] attributeArray = attribute.toCharArray();
      StringBuffer normalizedAttribute = new StringBuffer();
      normalizedAttribute.append("<table id=\"titletb\">");
      boolean opentd = false;
      for (int i = 0; i < attributeArray.length; i++) {
        // A row opens only when another character follows, so a trailing "\n" closes the last row
        // without starting an empty one: "a\n" gives a single row holding a.
        if (!opentd) {
          opentd = true;
          normalizedAttribute.append("<tr><td id=\"titletb\">");
        }
        char c = attributeArray[i];
        switch (c) {
        case '&':
          normalizedAttribute.append("&amp;");
          break;
        case '"':
          normalizedAttribute.append("&quot;");
          break;
        case '<':
          normalizedAttribute.append("&lt;");
          break;
        case '>':
          normalizedAttribute.append("&gt;");
          break;
        case '\n':
          normalizedAttribute.append("</td></tr>");
          opentd = false;
          break;
        case '\r':

          // Dropping \r makes a \r\n line end produce one row break, the same as \n alone.
          break;
        default:
          normalizedAttribute.append(c);
          break;
        }
      }
      // Closes the last row when the text does not end with \n.
      if (opentd) {
        normalizedAttribute.append("</td></tr>");
      }
      normalizedAttribute.append("</table>");
      return normalizedAttribute.toString();

    }
  }

  /**
   * Trasforma un Node XML in un SourceBean.
   * 
   * @param node
   *          Il nodo XML.
   * @return Il SourceBean.
   */
  public SourceBean sourceBeanFromNode(Node node) {
    // Copies a DOM element into a SourceBean recursively, turning XML attributes into attributes and
    // child elements into nested beans. Text and whitespace nodes are not elements: they give null
    // and are left out.
    SourceBean det = null;
    if (node != null && node.getNodeType() == Node.ELEMENT_NODE) {
      try {
        det = new SourceBean(node.getNodeName());
        // XML attributes are copied before child elements, so each attribute of the element
        // becomes a plain attribute of the new bean.
        for (int j = 0; j < node.getAttributes().getLength(); j++) {
          Node attr = node.getAttributes().item(j);
          det.setAttribute(attr.getNodeName(), attr.getNodeValue());
        }
        for (int i = 0; i < node.getChildNodes().getLength(); i++) {
          Node childNode = node.getChildNodes().item(i);
          det.setAttribute(sourceBeanFromNode(childNode));
        }
      } catch (final DOMException e) {
        TracerSingleton.log("Spago", 4,
            "ConfigRowHandler::sourceBeanFromNode::Error", e);
      } catch (final SourceBeanException e) {
        TracerSingleton.log("Spago", 4,
            "ConfigRowHandler::sourceBeanFromNode::Error", e);
      }
    }
    return det;
  }
}
