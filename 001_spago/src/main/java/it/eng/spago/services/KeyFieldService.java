package it.eng.spago.services;

import it.eng.spago.base.SourceBean;
import it.eng.spago.dbaccess.DataConnectionManager;
import it.eng.spago.dbaccess.Utils;
import it.eng.spago.dbaccess.sql.DataConnection;
import it.eng.spago.dispatching.service.RequestContextIFace;
import it.eng.spago.init.InitializerIFace;
import it.eng.spago.util.ContextScooping;

import java.sql.ResultSet;

/**
 * Servizio SOA_KEYFLD: i campi della chiave primaria di una tabella, letti dai metadati JDBC.
 * Pool, tabella e schema sono i PARAMETER del CONFIG con NAME POOL, TABLE e SCHEMA, risolti nel
 * contesto del chiamante. La risposta ha KEYOUT, il testo XML
 * <KEYOUT><ROW FIELDNAME="..."/>...</KEYOUT>.
 */
public class KeyFieldService implements ServiceInterface, InitializerIFace {

	/**
	 * Set only by init, which ServiceCatalog calls before returning the service; every parameter
	 * lookup reads it, so init must come before invoke.
	 */
	private SourceBean _config;

	public void init(SourceBean config) {
		_config = config;
	}

	public SourceBean getConfig() {
		return _config;
	}

	public Object invoke(RequestContextIFace context) throws Exception {
		String schema = (String) getParameter(context, "SCHEMA");
		SourceBean keyOut = new SourceBean("KEYOUT");
		DataConnection dataConnection = DataConnectionManager.getConnection((String) getParameter(context, "POOL"));
		ResultSet rs = null;
		try {
			// A blank SCHEMA becomes null so the metadata search is not narrowed by schema. The
			// catalog is always null.
			rs = dataConnection.getInternalConnection().getMetaData().getPrimaryKeys(null,
					(schema == null || schema.trim().length() == 0) ? null : schema.trim(),
					(String) getParameter(context, "TABLE"));
			while (rs.next()) {
				SourceBean row = new SourceBean("ROW");
				row.setAttribute("FIELDNAME", rs.getString("COLUMN_NAME"));
				keyOut.setAttribute(row);
			}
		} finally {
			// Runs even when the metadata call throws, and releases both the connection and the
			// result set.
			Utils.releaseResources(dataConnection, null, rs);
		}
		SourceBean risposta = new SourceBean("SOA_KEYFLD");
		// KEYOUT holds the XML text, not the bean. A table without a primary key gives a KEYOUT
		// with no ROW.
		risposta.setAttribute("KEYOUT", keyOut.toXML(false));
		return risposta;
	}

	private Object getParameter(RequestContextIFace context, String name) {
		// Resolved afresh in the caller's context on each call; nothing is cached between
		// invocations.
		return ContextScooping.getScopedParameter(context,
				(SourceBean) _config.getFilteredSourceBeanAttribute("PARAMETER", "NAME", name));
	}
}
