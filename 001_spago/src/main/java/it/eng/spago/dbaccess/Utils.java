package it.eng.spago.dbaccess;

import it.eng.spago.dbaccess.sql.DataConnection;
import it.eng.spago.tracing.TracerSingleton;

import java.sql.ResultSet;
import java.sql.Statement;

/**
 * Rilascio delle risorse JDBC; ogni argomento puo' essere null.
 */
public class Utils {

	public static void releaseResources(DataConnection dataConnection, Statement statement, ResultSet resultSet) {
		try {
			// The order is result set, statement, then connection. The first exception is logged
			// and skips the remaining steps.
			if (resultSet != null)
				resultSet.close();
			if (statement != null)
				statement.close();
			if (dataConnection != null)
				DataConnectionManager.releaseConnection(dataConnection);
		} catch (Exception e) {
			TracerSingleton.log("Spago", 4, "Utils::releaseResources: rilascio non riuscito", e);
		}
	}
}
