package it.eng.spago.dbaccess.sql;

import java.sql.Connection;

/**
 * Una connessione presa da un pool di DataConnectionManager.
 */
public class DataConnection {

	private final String _poolName;
	private final Connection _connection;

	public DataConnection(String poolName, Connection connection) {
		// The pool name picks the free list that releaseConnection puts the connection back into.
		_poolName = poolName;
		_connection = connection;
	}

	public String getPoolName() {
		return _poolName;
	}

	public Connection getInternalConnection() {
		return _connection;
	}

	/**
	 * I parametri sono legati per posizione: il nome non serve.
	 */
	public DataField createDataField(String name, int sqlType, Object value) {
		return new DataField(sqlType, value);
	}
}
