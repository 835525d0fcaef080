package it.eng.spago.dbaccess;

import it.eng.spago.base.SourceBean;
import it.eng.spago.configuration.ConfigSingleton;
import it.eng.spago.dbaccess.sql.DataConnection;
import it.eng.spago.error.EMFInternalError;
import it.eng.spago.tracing.TracerSingleton;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Pool di connessioni JDBC definiti nella configurazione:
 * DATA-ACCESS.CONNECTION-POOL (NAME, DRIVER, URL, USER, PASSWORD).
 * Le connessioni restituite restano aperte e sono riusate dal pool dello stesso nome.
 */
public class DataConnectionManager {

	// connessioni libere per nome del pool
	private static final Map<String, List<Connection>> _freeConnections = new HashMap<String, List<Connection>>();
	// connessioni consegnate e non ancora restituite
	private static final Set<Connection> _usedConnections = new HashSet<Connection>();

	public static synchronized DataConnection getConnection(String poolName) throws EMFInternalError {
		List<Connection> free = _freeConnections.get(poolName);
		// The last freed connection is reused first; only an empty free list opens a new one from
		// the configuration.
		Connection connection = (free == null || free.isEmpty()) ? null : free.remove(free.size() - 1);
		if (connection == null) {
			// A null poolName matches a pool configured without NAME.
			SourceBean poolBean = (SourceBean) ConfigSingleton.getInstance().getFilteredSourceBeanAttribute(
					"DATA-ACCESS.CONNECTION-POOL", "NAME", poolName);
			if (poolBean == null)
				throw new EMFInternalError("ERROR", "DataConnectionManager::getConnection: pool " + poolName + " non configurato");
			try {
				// Loads the driver class so DriverManager can find drivers that register
				// themselves on load.
				Class.forName((String) poolBean.getAttribute("DRIVER"));
				connection = DriverManager.getConnection((String) poolBean.getAttribute("URL"),
						(String) poolBean.getAttribute("USER"), (String) poolBean.getAttribute("PASSWORD", ""));
			} catch (Exception e) {
				throw new EMFInternalError("ERROR", "DataConnectionManager::getConnection: pool " + poolName, e);
			}
		}
		// Being in this set is what lets releaseConnection pool the connection again instead of
		// closing it.
		_usedConnections.add(connection);
		return new DataConnection(poolName, connection);
	}

	/**
	 * Rimette la connessione tra quelle libere del suo pool; se il pool e' stato rilasciato
	 * nel frattempo la chiude.
	 */
	static synchronized void releaseConnection(DataConnection dataConnection) throws Exception {
		Connection connection = dataConnection.getInternalConnection();
		// Connections handed out before release() are no longer tracked, so they are closed
		// instead of pooled, as are closed ones.
		if (_usedConnections.remove(connection) && !connection.isClosed()) {
			_freeConnections.computeIfAbsent(dataConnection.getPoolName(), k -> new ArrayList<Connection>()).add(connection);
		} else {
			connection.close();
		}
	}

	/**
	 * Chiude le connessioni libere e dimentica i pool: il prossimo uso rilegge la configurazione.
	 */
	public static synchronized void release() {
		for (List<Connection> free : _freeConnections.values()) {
			for (Connection connection : free) {
				try {
					connection.close();
				} catch (Exception e) {
					TracerSingleton.log("Spago", 3, "DataConnectionManager::release: connessione non chiusa", e);
				}
			}
		}
		_freeConnections.clear();
		_usedConnections.clear();
	}
}
