package it.eng.spago.util;

import it.eng.spago.base.NullValue;
import it.eng.spago.base.RequestContainer;
import it.eng.spago.base.ResponseContainer;
import it.eng.spago.base.SourceBean;
import it.eng.spago.base.SourceBeanAttribute;
import it.eng.spago.dbaccess.DataConnectionManager;
import it.eng.spago.dbaccess.SQLStatements;
import it.eng.spago.dbaccess.Utils;
import it.eng.spago.dbaccess.sql.DataConnection;
import it.eng.spago.dbaccess.sql.DataField;
import it.eng.spago.dispatching.service.DefaultRequestContext;
import it.eng.spago.dispatching.service.RequestContextIFace;
import it.eng.spago.error.EMFInternalError;
import it.eng.spago.tracing.TracerSingleton;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * Esegue gli statement con nome della configurazione sui pool di DataConnectionManager.
 */
public class QueryExecutor {

	/**
	 * Esegue lo statement queryDef@statement; i figli PARAMETER e FILTER_PARAMETER, nell'ordine,
	 * sono risolti con ContextScooping e passati come parametri JDBC. Ritorna ROWS con un ROW per
	 * riga (un attributo per colonna), o null in caso di errore.
	 */
	public static Object executeQuery(RequestContainer requestContainer, ResponseContainer responseContainer,
			String pool, SourceBean queryDef, String mode) {
		DataConnection dataConnection = null;
		try {
			// Released in finally even when a later step throws.
			dataConnection = openConnection(pool, requestContainer);
			RequestContextIFace context = new DefaultRequestContext(requestContainer, responseContainer);
			List<DataField> parameters = new ArrayList<DataField>();
			// Children bind in document order and other children, such as a nested QUERY or
			// CONDITIONS, are skipped. For example, a PARAMETER on CUSTOMER followed by a
			// FILTER_PARAMETER on MIN_QTY fill the first and second '?'.
			for (SourceBeanAttribute attribute : queryDef.getContainedSourceBeanAttributes()) {
				if (attribute.getKey().equalsIgnoreCase("PARAMETER") || attribute.getKey().equalsIgnoreCase("FILTER_PARAMETER")) {
					Object value = ContextScooping.getScopedParameter(context, (SourceBean) attribute.getValue());
					// NullValue becomes a real null so executeStatement binds SQL NULL typed
					// VARCHAR.
					parameters.add(dataConnection.createDataField("", Types.VARCHAR, value instanceof NullValue ? null : value));
				}
			}
			String statement = SQLStatements.getStatement((String) queryDef.getAttribute("statement"));
			return executeStatement(dataConnection, statement, mode, parameters);
		} catch (Exception e) {
			TracerSingleton.log("Spago", 4, "QueryExecutor::executeQuery: query non eseguita " + queryDef, e);
			return null;
		} finally {
			// Only the connection is released here; executeStatement closes its own statement and
			// result set.
			Utils.releaseResources(dataConnection, null, null);
		}
	}

	public static DataConnection openConnection(String pool, RequestContainer requestContainer) throws EMFInternalError {
		return DataConnectionManager.getConnection(pool);
	}

	/**
	 * Esegue sql con i parametri nell'ordine dato. Se lo statement produce righe (SELECT, READ)
	 * ritorna il bean ROWS, altrimenti (INSERT, UPDATE, DELETE) il numero di righe toccate.
	 */
	public static Object executeStatement(DataConnection dataConnection, String sql, String type,
			List<DataField> parameters) throws Exception {
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		try {
			statement = dataConnection.getInternalConnection().prepareStatement(sql);
			for (int i = 0; i < parameters.size(); i++) {
				DataField field = parameters.get(i);
				// JDBC parameter indexes start at 1. A null value needs setNull with a type
				// instead of setObject.
				if (field.getValue() == null)
					statement.setNull(i + 1, field.getSqlType());
				else
					statement.setObject(i + 1, field.getValue());
			}
			// false means there is no result set, so the update count is returned instead of ROWS.
			if (!statement.execute())
				return Integer.valueOf(statement.getUpdateCount());
			resultSet = statement.getResultSet();
			ResultSetMetaData metaData = resultSet.getMetaData();
			SourceBean rows = new SourceBean("ROWS");
			while (resultSet.next()) {
				SourceBean row = new SourceBean("ROW");
				for (int column = 1; column <= metaData.getColumnCount(); column++)
					row.setAttribute(metaData.getColumnLabel(column), resultSet.getObject(column));
				rows.setAttribute(row);
			}
			// A query with no rows returns an empty ROWS, not null.
			return rows;
		} finally {
			Utils.releaseResources(null, statement, resultSet);
		}
	}
}
