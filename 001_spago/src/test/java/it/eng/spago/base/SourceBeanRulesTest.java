package it.eng.spago.base;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class SourceBeanRulesTest {

	@Test
	public void keysIgnoreCaseWalkDotsAndAppendUnlessUpdated() throws Exception {
		SourceBean bean = SourceBean.fromXMLString("<A><B c='1'><D e='2'/></B></A>");
		// Keys ignore case and dots walk nested beans. A broken path or a null key gives null.
		assertEquals("2", bean.getAttribute("b.D.E"));
		assertNull(bean.getAttribute("B.X.Y"));
		assertNull(bean.getAttribute(null));
		// setAttribute on an existing key appends, so B.C becomes the list [1, 3].
		bean.setAttribute("b.C", "3");
		assertEquals(Arrays.asList("1", "3"), bean.getAttribute("B.C"));
		// updAttribute replaces the whole list with one value.
		bean.updAttribute("B.C", "4");
		assertEquals("4", bean.getAttribute("B.C"));
		// Missing intermediate beans are created on the way.
		bean.setAttribute("NEW.PATH.K", "v");
		assertEquals("v", bean.getAttribute("new.path.k"));
	}

	@Test
	public void listsAreFreshCopies() throws Exception {
		SourceBean bean = SourceBean.fromXMLString("<A x='1'><R/><R/></A>");
		List<SourceBean> rows = bean.getAttributeAsList("r");
		// The returned list is a copy, so clearing it leaves the bean untouched.
		rows.clear();
		assertEquals(2, bean.getAttributeAsList("R").size());
		// A missing key gives an empty list, never null.
		assertTrue(bean.getAttributeAsList("MISSING").isEmpty());
		// deleting while walking the contained attributes, as ConfigRowHandler.insertConfigRow does
		for (SourceBeanAttribute attribute : bean.getContainedAttributes())
			bean.delAttribute(attribute.getKey());
		assertTrue(bean.getContainedAttributes().isEmpty());
	}

	@Test
	public void cloneIsDeepAndXmlRoundTrips() throws Exception {
		SourceBean bean = SourceBean.fromXMLString("<ROWS><ROW A='x &amp; &lt;y&gt;' B='1'/><ROW A='z'/></ROWS>");
		SourceBean copy = (SourceBean) bean.cloneObject();
		// cloneObject is deep: changing the copy keeps the original's decoded text.
		copy.getAttributeAsList("ROW").get(0).updAttribute("A", "changed");
		assertEquals("x & <y>", bean.getAttributeAsList("ROW").get(0).getAttribute("A"));
		String text = bean.toXML();
		System.out.println("toXML -> " + text);
		// Parsing toXML output back gives the same text.
		assertEquals(text, SourceBean.fromXMLString(text).toXML());
		assertEquals(bean.toXML(false, false), SourceBean.fromXMLString(bean.toXML(true, false)).toXML(false, false));
	}
}
