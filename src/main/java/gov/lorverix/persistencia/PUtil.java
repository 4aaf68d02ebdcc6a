/*
 * JDBC helpers: one computes a next id from a table's maximum, one runs a single update, and the
 * others bind nullable Java values to PreparedStatement parameters. Each setar method takes the
 * 1-based parameter index first and binds SQL NULL of the matching type when the value is null;
 * setarString also treats blank text as NULL.
 */
package gov.lorverix.persistencia;

import br.com.zenmeren.util.UCpfCnpj;
import br.com.zenmeren.util.exception.ConsultarException;

import java.io.ByteArrayInputStream;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDateTime;
import java.util.Date;

import org.apache.commons.dbutils.DbUtils;
import org.apache.commons.lang3.StringUtils;

public class PUtil {

	public static Long getProximoId(Connection conn, String tabela, String colunaId)
		throws ConsultarException {
		StringBuilder sb = new StringBuilder(256);
		// Table and column names go into the SQL text as given, since identifiers can't be bound
		// parameters. With a maximum of 41 the result is 42; on an empty table MAX is NULL, so
		// NOVO_ID is NULL and getLong returns 0.
		sb.append("SELECT MAX(").append(colunaId).append(") + 1 AS NOVO_ID FROM ").append(tabela);

		PreparedStatement ps = null;
		ResultSet rs = null;

		try {
			ps = conn.prepareStatement(sb.toString());

			rs = ps.executeQuery();

			// An aggregate with no GROUP BY returns exactly one row, so reaching this branch
			// points to a driver-level problem.
			if (!rs.next()) {
				throw new RuntimeException("Erro inesperado: a agregacao nao trouxe registros");
			}

			return rs.getLong("NOVO_ID");
		} catch (SQLException e) {
			// SQL errors are wrapped in the checked ConsultarException; the statement and result
			// set are still closed in finally.
			throw new ConsultarException(e);
		} finally {
			DbUtils.closeQuietly(ps);
			DbUtils.closeQuietly(rs);
		}
	}

	public static void setarLong(int index, PreparedStatement ps, Long v) throws SQLException {
		if (v == null) {
			ps.setNull(index, Types.BIGINT);
		} else {
			ps.setLong(index, v);
		}
	}

	public static void setarBlob(int index, PreparedStatement ps, Blob blob) throws SQLException {
		if (blob == null) {
			ps.setNull(index, Types.BLOB);
		} else {
			ps.setBlob(index, blob);
		}
	}

	public static void setarInteger(int index, PreparedStatement ps, Integer v) throws SQLException {
		if (v == null) {
			ps.setNull(index, Types.INTEGER);
		} else {
			ps.setInt(index, v);
		}
	}

	public static void setarDouble(int index, PreparedStatement ps, Double v) throws SQLException {
		if (v == null) {
			ps.setNull(index, Types.DOUBLE);
		} else {
			ps.setDouble(index, v);
		}
	}

	public static void setarDate(int index, PreparedStatement ps, Date d) throws SQLException {
		if (d == null) {
			ps.setNull(index, Types.DATE);
		} else {
			// Converts through jdbcDate, which keeps the millisecond instant; the driver decides
			// how the time of day is dropped.
			ps.setDate(index, jdbcDate(d));
		}
	}
	
	public static void setarTimeStamp(int index, PreparedStatement ps, LocalDateTime d) throws SQLException {
		if (d == null) {
			ps.setNull(index, Types.TIMESTAMP);
		} else {
			// Timestamp.valueOf reads the local date-time fields in the JVM's default time zone.
			ps.setTimestamp(index, Timestamp.valueOf(d));
		}
	}	

	public static java.sql.Date jdbcDate(Date data) {
		return new java.sql.Date(data.getTime());
	}

	public static void setarCpfCnpj(int index, PreparedStatement ps, UCpfCnpj cpfCnpj)
		throws SQLException {
		if (cpfCnpj == null) {
			ps.setNull(index, Types.VARCHAR);
		} else {
			// The value is stored without its formatting mask.
			ps.setString(index, cpfCnpj.getNoMask());
		}
	}

	public static void setarDateTime(int index, PreparedStatement ps, Date d) throws SQLException {
		if (d == null) {
			ps.setNull(index, Types.TIMESTAMP);
		} else {
			ps.setTimestamp(index, new Timestamp(d.getTime()));
		}
	}

	public static void setarString(int index, PreparedStatement ps, String s) throws SQLException {
		// Text that is empty or only whitespace, such as "  ", is stored as NULL, not as a string.
		if (StringUtils.isBlank(s)) {
			ps.setNull(index, Types.VARCHAR);
		} else {
			ps.setString(index, s);
		}
	}

	public static void setarBinaryStream(int index, PreparedStatement ps, byte[] bytes) throws SQLException {
		if (bytes == null) {
			ps.setNull(index, Types.LONGVARBINARY);
		} else {
			ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
			// The stream is read from the array in memory and its length is passed as an int.
			ps.setBinaryStream(index, bais, bytes.length);
		}
	}

	/**
	 * Runs the SQL as it is, with no bound parameters, and the statement is closed even when it
	 * fails.
	 */
	public static void executeUpdate(String sql, Connection conn) throws SQLException {
		PreparedStatement ps = null;
		try {
			ps = conn.prepareStatement(sql);
			ps.executeUpdate();
		} finally {
			DbUtils.closeQuietly(ps);
		}
	}
}
