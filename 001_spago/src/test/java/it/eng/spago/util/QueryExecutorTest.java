package it.eng.spago.util;

import static org.junit.Assert.*;

import it.eng.spago.SpagoTestBase;
import it.eng.spago.base.SourceBean;
import it.eng.spago.dbaccess.DataConnectionManager;
import it.eng.spago.dbaccess.SQLStatements;
import it.eng.spago.dbaccess.Utils;
import it.eng.spago.dbaccess.sql.DataConnection;
import it.eng.spago.error.EMFInternalError;

import java.sql.Types;
import java.util.Arrays;

import org.junit.Test;

public class QueryExecutorTest extends SpagoTestBase {

	@Test
	public void errorsGiveNullAndReleasedPoolsReconnect() throws Exception {
		// An unknown statement returns null instead of throwing, while an unknown pool throws.
		assertNull(QueryExecutor.executeQuery(rc, resp, "pool1", xml("<Q statement='NONE'/>"), "SELECT"));
		assertThrows(EMFInternalError.class, () -> QueryExecutor.openConnection("NOPOOL", rc));
		// After all pools are released, openConnection has to reconnect pool1.
		DataConnectionManager.release();
		DataConnection connection = QueryExecutor.openConnection("pool1", rc);
		// An UPDATE returns its row count: 1 for ID 3.
		Object count = QueryExecutor.executeStatement(connection, "UPDATE ORDERS SET CODE = ? WHERE ID = ?", "UPDATE",
				Arrays.asList(connection.createDataField("", Types.VARCHAR, "A3"), connection.createDataField("", Types.INTEGER, 3)));
		Utils.releaseResources(connection, null, null);
		assertEquals(Integer.valueOf(1), count);
		// This query sees the change made above: ROW.CODE now reads A3.
		SourceBean rows = (SourceBean) QueryExecutor.executeQuery(rc, resp, "pool1",
				xml("<Q statement='ORDERS'><PARAMETER TYPE='ABSOLUTE' VALUE='BIANC'/></Q>"), "SELECT");
		System.out.println(SQLStatements.getStatement("ORDERS") + " -> " + rows.toXML(false, false));
		assertEquals("A3", rows.getAttribute("ROW.CODE"));
	}
}
