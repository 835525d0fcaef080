package it.eng.spago.base;

import it.eng.spago.configuration.ConfigSingleton;

import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Contenitore di attributi con nome: i valori semplici diventano attributi XML, i SourceBean
 * contenuti diventano elementi figli. Le chiavi non distinguono maiuscole e minuscole e una chiave
 * con i punti ("PAGED_LIST.ROWS") scende nell'albero.
 */
public class SourceBean implements Serializable, XMLObject {

	private static final long serialVersionUID = 1L;

	private String _name;
	/**
	 * A list, not a map: order is kept and a key may repeat, which is how one key holds several
	 * values.
	 */
	private List<SourceBeanAttribute> _attributes = new ArrayList<SourceBeanAttribute>();
	private String _defaultPath;

	public SourceBean(String name) throws SourceBeanException {
		// The name becomes the XML tag, so null is refused here and in setName.
		if (name == null)
			throw new SourceBeanException("SourceBean::SourceBean: nome nullo");
		_name = name;
	}

	/**
	 * Copia profonda: i SourceBean contenuti sono copiati a loro volta.
	 */
	public SourceBean(SourceBean other) {
		_name = other._name;
		_defaultPath = other._defaultPath;
		for (SourceBeanAttribute attribute : other._attributes) {
			Object value = attribute.getValue();
			// Nested beans are copied recursively, a List gets a new list of the same items, and
			// other values are shared.
			if (value instanceof SourceBean)
				value = new SourceBean((SourceBean) value);
			else if (value instanceof List)
				value = new ArrayList<Object>((List<?>) value);
			_attributes.add(new SourceBeanAttribute(attribute.getKey(), value));
		}
	}

	public static SourceBean fromXMLString(String xml) throws SourceBeanException {
		try {
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			// DefaultHandler ignores warnings and recoverable errors and throws on fatal ones, so
			// only malformed XML aborts.
			builder.setErrorHandler(new DefaultHandler());
			Document document = builder.parse(new InputSource(new StringReader(xml)));
			return fromElement(document.getDocumentElement());
		} catch (SourceBeanException e) {
			throw e;
		} catch (Exception e) {
			throw new SourceBeanException("SourceBean::fromXMLString: " + e.getMessage());
		}
	}

	private static SourceBean fromElement(Element element) throws SourceBeanException {
		SourceBean bean = new SourceBean(element.getTagName());
		NamedNodeMap attributes = element.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++)
			bean.setAttribute(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
		for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child.getNodeType() != Node.ELEMENT_NODE)
				continue;
			// A blank or empty element becomes an empty bean. Text beside attributes or child
			// elements is dropped, and stored text is not trimmed.
			Element childElement = (Element) child;
			// Un elemento con solo testo (<TITLE>testo</TITLE>) vale come attributo semplice
			if (childElement.getAttributes().getLength() == 0 && !hasElementChildren(childElement)
					&& childElement.getTextContent().trim().length() > 0)
				bean.setAttribute(childElement.getTagName(), childElement.getTextContent());
			else
				bean.setAttribute(fromElement(childElement));
		}
		return bean;
	}

	private static boolean hasElementChildren(Element element) {
		for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling())
			if (child.getNodeType() == Node.ELEMENT_NODE)
				return true;
		return false;
	}

	public String getName() {
		return _name;
	}

	public void setName(String name) throws SourceBeanException {
		if (name == null)
			throw new SourceBeanException("SourceBean::setName: nome nullo");
		_name = name;
	}

	/**
	 * I bean raggiunti dalla parte della chiave che precede l'ultimo punto; il bean stesso se la
	 * chiave non ha punti.
	 */
	private List<SourceBean> getParents(String key) {
		List<SourceBean> parents = new ArrayList<SourceBean>();
		// One prefix can reach several beans: for "A.B.C" with two B beans under A, C is looked up
		// in both.
		int dot = key.lastIndexOf('.');
		if (dot < 0) {
			parents.add(this);
			return parents;
		}
		for (Object value : collect(key.substring(0, dot)))
			if (value instanceof SourceBean)
				parents.add((SourceBean) value);
		return parents;
	}

	private static String lastKey(String key) {
		return key.substring(key.lastIndexOf('.') + 1);
	}

	/**
	 * Tutti gli attributi (non i valori) trovati per la chiave, nell'ordine del documento.
	 */
	private List<SourceBeanAttribute> collectItems(String key) {
		List<SourceBeanAttribute> items = new ArrayList<SourceBeanAttribute>();
		// A null key finds nothing, so lookups return null or empty instead of throwing.
		if (key == null)
			return items;
		String last = lastKey(key);
		for (SourceBean parent : getParents(key))
			for (SourceBeanAttribute attribute : parent._attributes)
				if (attribute.getKey().equalsIgnoreCase(last))
					items.add(attribute);
		return items;
	}

	private List<Object> collect(String key) {
		List<Object> values = new ArrayList<Object>();
		for (SourceBeanAttribute attribute : collectItems(key))
			values.add(attribute.getValue());
		return values;
	}

	public Object getAttribute(String key) {
		List<Object> values = collect(key);
		// No match gives null, one match the value itself, several a List in order. A single
		// stored List also comes back as a List.
		if (values.isEmpty())
			return null;
		if (values.size() == 1)
			return values.get(0);
		return values;
	}

	public Object getAttribute(String key, Object defaultValue) {
		Object value = getAttribute(key);
		return value == null ? defaultValue : value;
	}

	@SuppressWarnings("unchecked")
	public List<SourceBean> getAttributeAsList(String key) {
		// Never null. The cast is unchecked, so a simple value fails only when it is read as
		// SourceBean.
		return (List<SourceBean>) (List<?>) collect(key);
	}

	public Object getAttributeItem(String key) {
		List<SourceBeanAttribute> items = collectItems(key);
		return items.isEmpty() ? null : items.get(0);
	}

	private static boolean matches(Object value, String attrName, String attrValue) {
		// Only beans match. The value is compared as text, case-sensitively; a null attrValue
		// matches beans without attrName.
		if (!(value instanceof SourceBean))
			return false;
		Object filterValue = ((SourceBean) value).getAttribute(attrName);
		if (attrValue == null)
			return filterValue == null;
		return filterValue != null && attrValue.equals(filterValue.toString());
	}

	public Object getFilteredSourceBeanAttribute(String key, String attrName, String attrValue) {
		List<Object> filtered = getFilteredSourceBeanAttributeAsList(key, attrName, attrValue);
		if (filtered.isEmpty())
			return null;
		if (filtered.size() == 1)
			return filtered.get(0);
		return filtered;
	}

	public List<Object> getFilteredSourceBeanAttributeAsList(String key, String attrName, String attrValue) {
		List<Object> filtered = new ArrayList<Object>();
		for (Object value : collect(key))
			if (matches(value, attrName, attrValue))
				filtered.add(value);
		return filtered;
	}

	public boolean containsAttribute(String key) {
		return !collectItems(key).isEmpty();
	}

	public List<SourceBeanAttribute> getContainedAttributes() {
		// A new list, but the SourceBeanAttribute objects are shared: setKey on one renames it
		// inside this bean.
		return new ArrayList<SourceBeanAttribute>(_attributes);
	}

	public List<SourceBeanAttribute> getContainedSourceBeanAttributes() {
		List<SourceBeanAttribute> beans = new ArrayList<SourceBeanAttribute>();
		for (SourceBeanAttribute attribute : _attributes)
			if (attribute.getValue() instanceof SourceBean)
				beans.add(attribute);
		return beans;
	}

	/**
	 * Il bean che contiene l'ultima parte della chiave, creato lungo il percorso se manca.
	 */
	private SourceBean getOrCreateParent(String key) throws SourceBeanException {
		SourceBean parent = this;
		int dot = key.lastIndexOf('.');
		if (dot < 0)
			return parent;
		// Unlike getParents, only the first bean per step is followed. A non-bean value with that
		// name is passed over and a new empty bean is added.
		for (String step : key.substring(0, dot).split("\\.")) {
			SourceBean next = null;
			for (SourceBeanAttribute attribute : parent._attributes)
				if (attribute.getKey().equalsIgnoreCase(step) && attribute.getValue() instanceof SourceBean) {
					next = (SourceBean) attribute.getValue();
					break;
				}
			if (next == null) {
				next = new SourceBean(step);
				parent._attributes.add(new SourceBeanAttribute(step, next));
			}
			parent = next;
		}
		return parent;
	}

	/**
	 * Aggiunge il bean sotto il suo nome, accanto agli eventuali omonimi.
	 */
	public void setAttribute(SourceBean child) throws SourceBeanException {
		// A null child is ignored; the key is the bean's current name.
		if (child != null)
			_attributes.add(new SourceBeanAttribute(child.getName(), child));
	}

	/**
	 * Aggiunge il valore: un secondo valore con la stessa chiave non sostituisce il primo.
	 */
	public void setAttribute(String key, Object value) throws SourceBeanException {
		if (key == null)
			throw new SourceBeanException("SourceBean::setAttribute: chiave nulla");
		// Appends: setAttribute("ROWS.ROW", x) twice leaves two ROW values under one ROWS, which
		// is created if missing.
		getOrCreateParent(key)._attributes.add(new SourceBeanAttribute(lastKey(key), value));
	}

	/**
	 * Sostituisce il valore della chiave, o lo aggiunge se manca.
	 */
	public void updAttribute(String key, Object value) throws SourceBeanException {
		if (key == null)
			throw new SourceBeanException("SourceBean::updAttribute: chiave nulla");
		// Only the first parent on the path changes, while delAttribute reaches every matching
		// parent.
		SourceBean parent = getOrCreateParent(key);
		String last = lastKey(key);
		int position = -1;
		// Going backward leaves position at the earliest match: keys A, X, A become new A, X.
		for (int i = parent._attributes.size() - 1; i >= 0; i--)
			if (parent._attributes.get(i).getKey().equalsIgnoreCase(last)) {
				parent._attributes.remove(i);
				position = i;
			}
		SourceBeanAttribute attribute = new SourceBeanAttribute(last, value);
		if (position < 0)
			parent._attributes.add(attribute);
		else
			parent._attributes.add(position, attribute);
	}

	public void updAttribute(SourceBean child) throws SourceBeanException {
		updAttribute(child.getName(), child);
	}

	public void delAttribute(String key) throws SourceBeanException {
		if (key == null)
			throw new SourceBeanException("SourceBean::delAttribute: chiave nulla");
		String last = lastKey(key);
		// Backward removal keeps unvisited indexes valid; a missing key removes nothing.
		for (SourceBean parent : getParents(key))
			for (int i = parent._attributes.size() - 1; i >= 0; i--)
				if (parent._attributes.get(i).getKey().equalsIgnoreCase(last))
					parent._attributes.remove(i);
	}

	/**
	 * Toglie dall'albero i bean della chiave il cui attributo attrName vale attrValue.
	 */
	public void delAttribute(String key, String attrName, String attrValue) throws SourceBeanException {
		if (key == null)
			throw new SourceBeanException("SourceBean::delAttribute: chiave nulla");
		String last = lastKey(key);
		for (SourceBean parent : getParents(key))
			for (int i = parent._attributes.size() - 1; i >= 0; i--) {
				SourceBeanAttribute attribute = parent._attributes.get(i);
				if (attribute.getKey().equalsIgnoreCase(last) && matches(attribute.getValue(), attrName, attrValue))
					parent._attributes.remove(i);
			}
	}

	public Object cloneObject() {
		return new SourceBean(this);
	}

	/**
	 * Porta in questo bean gli attributi di defaults che mancano, anche annidati: i valori presenti
	 * restano.
	 */
	public void mergeWidth(SourceBean defaults) throws SourceBeanException {
		if (defaults == null)
			return;
		// A missing key gets a deep copy of a default bean, or the simple value itself. A present
		// value is merged only when both sides are single beans.
		for (SourceBeanAttribute attribute : defaults._attributes) {
			Object own = getAttribute(attribute.getKey());
			if (own == null)
				_attributes.add(new SourceBeanAttribute(attribute.getKey(),
						attribute.getValue() instanceof SourceBean ? new SourceBean((SourceBean) attribute.getValue())
								: attribute.getValue()));
			else if (own instanceof SourceBean && attribute.getValue() instanceof SourceBean)
				((SourceBean) own).mergeWidth((SourceBean) attribute.getValue());
		}
	}

	/**
	 * Percorso nella configurazione dal quale getAttributeWithDefault prende i valori mancanti.
	 */
	public void setDefaultPath(String configPath) {
		_defaultPath = configPath;
	}

	public Object getAttributeWithDefault(String key) {
		Object value = getAttribute(key);
		if (value == null && _defaultPath != null)
			value = ConfigSingleton.getInstance().getAttribute(_defaultPath + "." + key);
		return value;
	}

	public Document toDocument() {
		try {
			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			document.appendChild(toElement(document));
			return document;
		} catch (Exception e) {
			// Also reached through the DOMException of createElement when a name is not a valid
			// XML name.
			throw new IllegalStateException("SourceBean::toDocument: " + e.getMessage(), e);
		}
	}

	private Element toElement(Document document) {
		Element element = document.createElement(_name);
		for (SourceBeanAttribute attribute : _attributes) {
			Object value = attribute.getValue();
			// The first value of a key becomes an XML attribute and later ones become text child
			// elements. hasAttribute is case-sensitive, and null values are skipped.
			if (value instanceof SourceBean)
				element.appendChild(((SourceBean) value).toElement(document));
			else if (value != null && !element.hasAttribute(attribute.getKey()))
				element.setAttribute(attribute.getKey(), String.valueOf(value));
			else if (value != null) {
				Element text = document.createElement(attribute.getKey());
				text.setTextContent(String.valueOf(value));
				element.appendChild(text);
			}
		}
		return element;
	}

	public String toXML() {
		return toXML(false, true);
	}

	public String toXML(boolean withDeclaration) {
		return toXML(withDeclaration, true);
	}

	public String toXML(boolean withDeclaration, boolean indent) {
		StringBuffer xml = new StringBuffer();
		if (withDeclaration)
			xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		appendXML(xml, indent, "");
		return xml.toString();
	}

	private void appendXML(StringBuffer xml, boolean indent, String margin) {
		xml.append(margin).append('<').append(_name);
		List<String> written = new ArrayList<String>();
		List<Object[]> children = new ArrayList<Object[]>();
		for (SourceBeanAttribute attribute : _attributes) {
			Object value = attribute.getValue();
			if (value == null)
				continue;
			// Beans, lists and repeated keys become children in order: NAME=a, NAME=b gives
			// NAME="a" plus <NAME>b</NAME>. Keys are compared upper-cased, ignoring case.
			if (value instanceof SourceBean || value instanceof List || written.contains(attribute.getKey().toUpperCase()))
				children.add(new Object[] { attribute.getKey(), value });
			else {
				written.add(attribute.getKey().toUpperCase());
				xml.append(' ').append(attribute.getKey()).append("=\"").append(escape(String.valueOf(value))).append('"');
			}
		}
		if (children.isEmpty()) {
			xml.append("/>");
			return;
		}
		xml.append('>');
		// Without indent no newlines or tabs are written, so the output is one line.
		String childMargin = indent ? margin + "\t" : "";
		for (Object[] child : children)
			appendChild(xml, (String) child[0], child[1], indent, childMargin);
		if (indent)
			xml.append('\n').append(margin);
		xml.append("</").append(_name).append('>');
	}

	private static void appendChild(StringBuffer xml, String key, Object value, boolean indent, String margin) {
		if (value instanceof List) {
			// Each item goes under the list's key; nested lists are flattened and null items
			// skipped.
			for (Object item : (List<?>) value)
				appendChild(xml, key, item, indent, margin);
			return;
		}
		if (indent)
			xml.append('\n');
		if (value instanceof SourceBean)
			((SourceBean) value).appendXML(xml, indent, margin);
		else if (value != null)
			xml.append(margin).append('<').append(key).append('>').append(escape(String.valueOf(value)))
					.append("</").append(key).append('>');
	}

	private static String escape(String text) {
		StringBuffer escaped = new StringBuffer();
		for (char c : text.toCharArray()) {
			switch (c) {
			case '&': escaped.append("&amp;"); break;
			case '<': escaped.append("&lt;"); break;
			case '>': escaped.append("&gt;"); break;
			case '"': escaped.append("&quot;"); break;
			// These are encoded because XML parsers turn raw newlines, returns and tabs into
			// spaces inside attribute values.
			case '\n': escaped.append("&#10;"); break;
			case '\r': escaped.append("&#13;"); break;
			case '\t': escaped.append("&#9;"); break;
			default: escaped.append(c);
			}
		}
		return escaped.toString();
	}

	public String toString(boolean withDeclaration, boolean indent) {
		return toXML(withDeclaration, indent);
	}

	@Override
	public String toString() {
		return toXML();
	}
}
