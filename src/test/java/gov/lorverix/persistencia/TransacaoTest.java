/*
 * Exercises Transacao on every alias in the test bd-config.xml: dbcp, c3p0 and hikari on in-memory
 * H2, and jndi, which the test binds in a file-system JNDI context under a temporary folder. The
 * @BeforeAll step sets a dynamic property, builds that context and resolves the jndi provider
 * once. The tests then check commit, rollback and savepoints, property lookup with ${...}
 * variables, the error for an unknown alias, and JNDIUtil publishing the default pool.
 */
package gov.lorverix.persistencia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import gov.lorverix.util.JNDIUtil;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Savepoint;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.Reference;
import javax.naming.StringRefAddr;
import javax.sql.DataSource;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * Runs on the test bd-config.xml: one banco per pool on H2 in memory, and one taken from a JNDI
 * container made of fscontext and DBCP's BasicDataSourceFactory.
 */
class TransacaoTest {

	@TempDir
	static Path jndi;

	@BeforeAll
	static void prepararContainer() throws Exception {
		// Set before any test reads properties, so "esquema" resolves to PUBLIC in
		// propriedadesComVariaveisDinamicas.
		Transacao.setPropriedadeDinamica("esquema", "PUBLIC");
		// fscontext stores bindings as files under the temporary folder given by PROVIDER_URL.
		System.setProperty(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.fscontext.RefFSContextFactory");
		System.setProperty(Context.PROVIDER_URL, jndi.toUri().toString());
		// Builds the java:/comp/env chain one subcontext at a time, and the DataSource is bound
		// under it.
		Context env = new InitialContext().createSubcontext("java:").createSubcontext("comp").createSubcontext("env");
		Reference ref = new Reference(DataSource.class.getName(), "org.apache.commons.dbcp.BasicDataSourceFactory", null);
		ref.add(new StringRefAddr("driverClassName", "org.h2.Driver"));
		// DB_CLOSE_DELAY=-1 keeps the in-memory H2 database alive after its last connection
		// closes, so the table survives between pooled connections.
		ref.add(new StringRefAddr("url", "jdbc:h2:mem:jndi;DB_CLOSE_DELAY=-1"));
		ref.add(new StringRefAddr("username", "sa"));
		env.bind("jdbc_teste", ref);
		// the provider looks the DataSource up once, before JNDIUtil repoints the JVM's context
		Transacao.getProvedorConexoes("jndi");
	}

	/**
	 * Returns the first column of the first row, so the query must return at least one row.
	 */
	static int contar(Connection conn, String sql) throws SQLException {
		try (ResultSet rs = conn.createStatement().executeQuery(sql)) {
			rs.next();
			return rs.getInt(1);
		}
	}

	@ParameterizedTest
	@ValueSource(strings = {"dbcp", "c3p0", "hikari", "jndi"})
	void commitRollbackESavepoint(String alias) throws Exception {
		Transacao t = new Transacao(alias);
		// A second Transacao on the same alias sees only data the first one has committed.
		Transacao outra = new Transacao(alias);
		try {
			PUtil.executeUpdate("CREATE TABLE IF NOT EXISTS ITEM (ID INT)", t.getConnection());
			t.abrirTransacao();
			PUtil.executeUpdate("INSERT INTO ITEM VALUES (1)", t.getConnection());
			// After a rollback with false, the next insert still runs inside an open transaction,
			// because the other connection sees it only after commit(false).
			t.rollback(false);
			assertEquals(0, contar(t.getConnection(), "SELECT COUNT(*) FROM ITEM"));

			PUtil.executeUpdate("INSERT INTO ITEM VALUES (2)", t.getConnection());
			t.commit(false);
			assertEquals(1, contar(outra.getConnection(), "SELECT COUNT(*) FROM ITEM"));

			PUtil.executeUpdate("INSERT INTO ITEM VALUES (3)", t.getConnection());
			Savepoint savepoint = t.setSavepoint();
			PUtil.executeUpdate("INSERT INTO ITEM VALUES (4)", t.getConnection());
			t.rollback(savepoint);
			// commit(true) turns auto-commit back on, as the next line checks.
			t.commit(true);
			assertTrue(t.getAutoCommit());
			// Row 1 was rolled back and row 4 was undone by the savepoint, so the sum is 2 + 3 =
			// 5.
			assertEquals(5, contar(outra.getConnection(), "SELECT SUM(ID) FROM ITEM"));
		} finally {
			PUtil.executeUpdate("DROP TABLE ITEM", t.getConnection());
			t.close();
			outra.close();
		}
	}

	@Test
	void propriedadesComVariaveisDinamicas() {
		assertEquals("PUBLIC", Transacao.getPropriedade("esquema"));
		// A variable with no dynamic value is returned unresolved, as the literal ${semValor}.
		assertEquals("${semValor}", Transacao.getPropriedade("outra", "dbcp"));
	}

	@Test
	void aliasInexistente() {
		// The unknown alias fails as soon as the Transacao is constructed.
		assertThrows(IllegalStateException.class, () -> new Transacao("nao-existe"));
	}

	/**
	 * A systemId too long for a folder name makes the temporary JNDI folder fail, so the binding
	 * falls back to the temporary folder itself.
	 */
	@ParameterizedTest
	@ValueSource(ints = {1, 300})
	void jndiPublicaOPoolPadrao(int tamanhoSystemId) throws Exception {
		JNDIUtil.bindDatasourceJndi("t".repeat(tamanhoSystemId));
		// The lookup goes through the InitialContext that JNDIUtil set up, not the fscontext root.
		DataSource ds = (DataSource) new InitialContext().lookup("jdbc_conexaoPadrao");
		try (Connection conn = ds.getConnection()) {
			assertEquals(1, contar(conn, "SELECT 1"));
			// The default pool is the dbcp one.
			assertTrue(conn.getMetaData().getURL().startsWith("jdbc:h2:mem:dbcp"));
		}
	}
}
