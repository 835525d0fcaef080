package it.eng.spago.dbaccess;

import it.eng.spago.base.SourceBean;
import it.eng.spago.configuration.ConfigSingleton;
import it.eng.spago.tracing.TracerSingleton;

/**
 * Statement SQL con nome, dalla configurazione STATEMENTS.STATEMENT (NAME, QUERY).
 */
public class SQLStatements {

	public static String getStatement(String name) {
		// Returns null, after logging, when no STATEMENT has this NAME; NAME is compared
		// case-sensitively.
		SourceBean statement = (SourceBean) ConfigSingleton.getInstance().getFilteredSourceBeanAttribute(
				"STATEMENTS.STATEMENT", "NAME", name);
		if (statement == null) {
			TracerSingleton.log("Spago", 3, "SQLStatements::getStatement: statement " + name + " non trovato");
			return null;
		}
		return (String) statement.getAttribute("QUERY");
	}
}
