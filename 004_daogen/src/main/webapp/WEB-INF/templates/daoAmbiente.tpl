package <?Package?>;

import it.eng.spago.dbaccess.sql.DataConnection;
import it.eng.spago.dbaccess.sql.DataField;

/**
 * DAO base dell'ambiente <?NomeAmbiente?>: aggiunge i campi di log agli statement.
 */
public abstract class <?NomeAmbiente?>DAO {

	protected DataConnection _dataConnection;

	protected abstract void addParameter(DataField field);

	protected void addAuditInsertParameters() {
<?AuditInsertParameter?>	}

	protected void addAuditUpdateParameters() {
<?AuditUpdateParameter?>	}

	protected void addAuditDeleteParameters() {
<?AuditDeleteParameter?>	}
}
