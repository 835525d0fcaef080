package it.eng.spago.util.sqlField;

import it.eng.spago.base.SourceBean;
import it.eng.spago.dbaccess.DataConnectionManager;
import it.eng.spago.dbaccess.Utils;
import it.eng.spago.dbaccess.sql.DataConnection;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Legge le colonne di una tabella (fileFisico, nello schema libreria) dai metadati JDBC di una
 * connessione del pool indicato. Le colonne di log (prefisso + NOMECAMPO di ogni ROW di rigaLog)
 * sono escluse; le colonne della chiave primaria sono chiave e non nulle.
 */
public class SqlFieldCreator {

	private String _poolName;
	private String _fileFisico;
	private String _libreria;
	private SourceBean _rigaLog;
	private String _prefissoCampi;

	/**
	 * typesList (la lista dei tipi) non serve alla lettura: i tipi li assegna il chiamante.
	 */
	public SqlFieldCreator(String poolName, String fileFisico, String libreria, SourceBean rigaLog,
			String prefissoCampi, SourceBean typesList) {
		_poolName = poolName;
		_fileFisico = fileFisico;
		// A blank schema becomes null so the metadata calls are not narrowed by schema.
		_libreria = (libreria == null || libreria.trim().length() == 0) ? null : libreria.trim();
		_rigaLog = rigaLog;
		// A null prefix becomes "" so the length and concatenation steps below work unchanged.
		_prefissoCampi = (prefissoCampi == null) ? "" : prefissoCampi;
	}

	/**
	 * Un SqlFieldType per colonna, nell'ordine della tabella. Descrizione: REMARKS o il nome;
	 * nome web: il nome senza prefisso.
	 */
	public List<SqlFieldType> getFieldTypeList(SourceBean serviceRequest) throws Exception {
		List<SqlFieldType> fields = new ArrayList<SqlFieldType>();
		DataConnection dataConnection = DataConnectionManager.getConnection(_poolName);
		ResultSet rs = null;
		try {
			DatabaseMetaData metaData = dataConnection.getInternalConnection().getMetaData();
			// Key columns are collected first because the same rs variable is reused for the
			// column query.
			Set<String> chiave = new HashSet<String>();
			rs = metaData.getPrimaryKeys(null, _libreria, _fileFisico);
			while (rs.next()) {
				chiave.add(rs.getString("COLUMN_NAME"));
			}
			// Closed before rs is reassigned, since the finally releases only the last result set.
			rs.close();
			rs = metaData.getColumns(null, _libreria, _fileFisico, null);
			while (rs.next()) {
				String nomeCampo = rs.getString("COLUMN_NAME");
				// Log columns never appear in the result, even when they belong to the key.
				if (isCampoLog(nomeCampo)) {
					continue;
				}
				SqlFieldType field = new SqlFieldType();
				field._nomeCampo = nomeCampo;
				field._sqlType = rs.getInt("DATA_TYPE");
				field._progressivoCampo = rs.getInt("ORDINAL_POSITION");
				field._lunghezzaCampo = rs.getInt("COLUMN_SIZE");
				field._decimaliCampo = rs.getInt("DECIMAL_DIGITS");
				field._internalLength = rs.getInt("CHAR_OCTET_LENGTH");
				// segno e separatore decimale
				if (field._decimaliCampo > 0 && (field._sqlType == Types.DECIMAL || field._sqlType == Types.NUMERIC)) {
					field._externalLength = field._lunghezzaCampo + 2;
				}
				field._campoChiave = chiave.contains(nomeCampo);
				// A key column is never nullable, whatever NULLABLE reports. columnNullableUnknown
				// counts as not nullable.
				field._campoNull = !field._campoChiave && rs.getInt("NULLABLE") == DatabaseMetaData.columnNullable;
				String remarks = rs.getString("REMARKS");
				field.setDescrizioneCampo((remarks == null || remarks.trim().length() == 0) ? nomeCampo : remarks.trim());
				// The prefix length is cut off: prefix "CL" turns CLNOME into NOME. A name no
				// longer than the prefix stays whole.
				field.setCampoWeb(nomeCampo.length() > _prefissoCampi.length() ? nomeCampo.substring(_prefissoCampi.length()) : nomeCampo);
				fields.add(field);
			}
		} finally {
			Utils.releaseResources(dataConnection, null, rs);
		}
		return fields;
	}

	private boolean isCampoLog(String nomeCampo) {
		if (_rigaLog == null) {
			return false;
		}
		for (SourceBean log : _rigaLog.getAttributeAsList("ROW")) {
			String nomeLog = (String) log.getAttribute("NOMECAMPO");
			// The comparison ignores case and uses the trimmed prefix, e.g. prefix "CL" with
			// NOMECAMPO "UTENTE" excludes CLUTENTE. A ROW without NOMECAMPO is ignored.
			if (nomeLog != null && nomeCampo.equalsIgnoreCase(_prefissoCampi.trim() + nomeLog.trim())) {
				return true;
			}
		}
		return false;
	}
}
