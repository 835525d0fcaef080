package it.eng.spago.decorators;

import it.eng.spago.base.RequestContainer;
import it.eng.spago.error.EMFInternalError;

import java.math.BigDecimal;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Fornisce i decoratori per nome: TEXT (anche per un nome nullo o vuoto) e
 * DATE.
 */
public class DecoratorFactory {

	private static final DecoratorFactory _instance = new DecoratorFactory();

	public static DecoratorFactory getInstance() {
		return _instance;
	}

	public AbstractDecorator getDecorator(String name, RequestContainer requestContainer) throws EMFInternalError {
		// Blank names and TEXT match ignoring case; any other name throws rather than falling back
		// to text.
		if ((name == null) || (name.trim().length() == 0) || name.equalsIgnoreCase("TEXT"))
			return new TextDecorator();
		if (name.equalsIgnoreCase("DATE"))
			return new DateDecorator();
		throw new EMFInternalError("ERROR", "DecoratorFactory::getDecorator: decoratore [" + name + "] sconosciuto");
	}

	/**
	 * Testo semplice: il valore con i caratteri speciali HTML codificati.
	 */
	static class TextDecorator extends AbstractDecorator {

		public String decorate(Object value) {
			if (value == null)
				return "";
			// toPlainString avoids exponent form: BigDecimal "1E+3" shows as 1000, not 1E+3.
			String text = (value instanceof BigDecimal) ? ((BigDecimal) value).toPlainString() : value.toString();
			// & is replaced first so the entities added by the later replacements are not encoded
			// twice.
			return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
		}

		public String getCssClass4List() {
			return "text";
		}
	}

	/**
	 * Data nel formato gg/mm/aaaa; una stringa viene letta come aaaa-mm-gg,
	 * gg-mm-aaaa o gg/mm/aaaa, altrimenti resta com'e'.
	 */
	static class DateDecorator extends TextDecorator {

		private static final String[] PATTERNS = { "yyyy-MM-dd", "dd-MM-yyyy", "dd/MM/yyyy" };

		public String decorate(Object value) {
			SimpleDateFormat out = new SimpleDateFormat("dd/MM/yyyy");
			if (value instanceof Date)
				return out.format((Date) value);
			String text = (value == null) ? "" : value.toString().trim();
			for (String pattern : PATTERNS) {
				SimpleDateFormat in = new SimpleDateFormat(pattern);
				// Non-lenient parsing rejects day 31 of month 02 instead of rolling it into March.
				in.setLenient(false);
				ParsePosition pos = new ParsePosition(0);
				Date date = in.parse(text, pos);
				// The whole string must be consumed, so trailing text such as a time part fails
				// this pattern.
				if ((date != null) && (pos.getIndex() == text.length()))
					return out.format(date);
			}
			// Unparseable text, including empty, is shown escaped after trimming.
			return super.decorate(text);
		}

		public String getCssClass4List() {
			return "date";
		}
	}
}
