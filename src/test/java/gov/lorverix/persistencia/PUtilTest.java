/*
 * Runs PUtil's helpers against a throwaway REGISTRO table on the "hikari" pool. The test inserts a
 * row with ID 7, expects getProximoId to return the largest ID plus one, and then binds one value
 * of each type. Nine of those values are null or blank, and the test expects SQL NULL back for
 * each. The CPF/CNPJ goes in with its mask and is expected to come back as digits only. The
 * finally block drops the table and closes the Transacao, so a failed assertion does not leave the
 * table behind.
 */
package gov.lorverix.persistencia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import br.com.zenmeren.util.UCpfCnpj;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.jupiter.api.Test;

class PUtilTest {

	@Test
	void proximoIdBindersNulosECpfCnpjSemMascara() throws Exception {
		Transacao t = new Transacao("hikari");
		Connection conn = t.getConnection();
		try {
			PUtil.executeUpdate("CREATE TABLE REGISTRO (ID BIGINT, I INT, D DOUBLE, DT DATE, TS TIMESTAMP, "
					+ "LDT TIMESTAMP, S VARCHAR(20), B BLOB, BIN VARBINARY(10), DOC VARCHAR(20))", conn);
			PUtil.executeUpdate("INSERT INTO REGISTRO (ID) VALUES (7)", conn);
			Long id = PUtil.getProximoId(conn, "REGISTRO", "ID");
			// The largest existing ID is 7, so the next ID is 8.
			assertEquals(8L, id);

			try (PreparedStatement ps = conn.prepareStatement("INSERT INTO REGISTRO VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)")) {
				PUtil.setarLong(1, ps, id);
				PUtil.setarInteger(2, ps, null);
				PUtil.setarDouble(3, ps, null);
				PUtil.setarDate(4, ps, null);
				PUtil.setarDateTime(5, ps, null);
				PUtil.setarTimeStamp(6, ps, null);
				// Two spaces are stored as NULL, which the loop below checks for column S, number
				// 7.
				PUtil.setarString(7, ps, "  ");
				PUtil.setarBlob(8, ps, null);
				PUtil.setarBinaryStream(9, ps, null);
				// The masked value "12.345.678/0001-90" is expected to be written without its
				// dots, slash and dash.
				PUtil.setarCpfCnpj(10, ps, new UCpfCnpj("12.345.678/0001-90"));
				ps.executeUpdate();
			}
			try (ResultSet rs = conn.createStatement().executeQuery("SELECT * FROM REGISTRO WHERE ID = 8")) {
				rs.next();
				for (int coluna = 2; coluna <= 9; coluna++) {
					assertNull(rs.getObject(coluna), "coluna " + coluna);
				}
				assertEquals("12345678000190", rs.getString("DOC"));
			}
		} finally {
			PUtil.executeUpdate("DROP TABLE REGISTRO", conn);
			t.close();
		}
	}
}
