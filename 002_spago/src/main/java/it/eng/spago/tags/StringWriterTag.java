/*
 * Prints one value into the page and never evaluates the body. The overloaded setString converts
 * Integer, Long, Double or Date values to text, and turns a null into whatever nullValue holds at
 * that moment. doStartTag escapes the text for HTML when encode is true and prints nullValue
 * unescaped when the text is null. doEndTag puts encode back to true after each use.
 */
package it.eng.spago.tags;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

public class StringWriterTag extends TagSupport {

	private static final long serialVersionUID = 1L;

	public StringWriterTag() {
		super();
	}

	private String nullValue = "";

	private String stringToWrite = null;

	private boolean encode = true;

	public void setString(String stringToWrite) {
		this.stringToWrite = stringToWrite;
	}

	/**
	 * nullValue is copied at set time, so a nullValue attribute applied after this setter has no
	 * effect on a null Integer.
	 */
	public void setString(Integer intToWrite) {
		this.stringToWrite = (intToWrite != null) ? intToWrite.toString() : nullValue;
	}

	public void setString(Long longToWrite) {
		this.stringToWrite = (longToWrite != null) ? longToWrite.toString() : nullValue;
	}

	public void setString(Double dblToWrite) {
		this.stringToWrite = (dblToWrite != null) ? dblToWrite.toString() : nullValue;
	}

	public void setString(Date dateToWrite) {
		this.stringToWrite = (dateToWrite != null) ? formatter.format(dateToWrite) : nullValue;
	}

	public String getString() {
		return stringToWrite;
	}

	public void setEncode(boolean encode) {
		this.encode = encode;
	}

	public boolean getEncode() {
		return this.encode;
	}

	public void setNullValue(String nullValue) {
		this.nullValue = nullValue;
	}

	public String getNullValue() {
		return this.nullValue;
	}

	public int doStartTag() throws JspException {
		JspWriter out;
		try {
			out = pageContext.getOut();
			String outputStr = "";
			if (encode) {
				outputStr = (stringToWrite != null) ? escapeForHtml(stringToWrite) : this.nullValue;
			} else {
				outputStr = (stringToWrite != null) ? stringToWrite : this.nullValue;
			}
			out.print(outputStr);
			return SKIP_BODY;
		} catch (IOException e) {
			throw new JspException(e.getMessage());
		}
	}

	public int doEndTag() throws JspException {
		// Resetting encode stops a pooled handler from carrying encode=false into its next use.
		this.encode = true;
		return EVAL_PAGE;
	}

	/**
	 * Converte una stringa in cui sono ammessi solo i caratteri in un
	 * sottoinsieme di quelli ASCII, in una stringa in cui gli altri caratteri
	 * vengono rappresentati mediante apposite entita' HTML.
	 * 
	 * @param value
	 *            la stringa da convertire
	 * 
	 * @return la stringa convertita
	 */
	public String escapeForHtml(String value) {
		StringBuffer buffer = new StringBuffer();
		// A newline is checked before the control-character test, so it becomes <br> rather than
		// &#10;. For example, "a<b\nè" becomes "a&#60;b<br>&#232;".
		for (int i = 0; i < value.length(); i++) {
			char ch = value.charAt(i);
			if (ch == '\n') {
				buffer.append("<br>");
			} else if ((ch < 32) || (ch > 126) || (ch == '<') || (ch == '>') || (ch == '&') || (ch == '\"')) {
				// Nota: char ---> int
				buffer.append("&#");
				buffer.append((int) ch);
				buffer.append(";");
			} else {
				buffer.append(ch);
			}
		}
		return buffer.toString();
	}

	/**
	 * A per-instance formatter that writes dates as day/month/year, such as 05/03/2021.
	 */
	private SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy", Locale.ITALY);

}
