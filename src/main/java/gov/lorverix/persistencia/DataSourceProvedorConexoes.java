/*
 * Gets a container-managed DataSource through JNDI instead of building a pool. inicializar must
 * run before getConexao, or ds is still null.
 */
package gov.lorverix.persistencia;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

public class DataSourceProvedorConexoes implements ProvedorConexoes {

	private DataSource ds;

	@Override
	public void inicializar(Map<PARAMETRO, String> params) {
		try {
			Context initContext = new InitialContext();
			Context envContext = (Context) initContext.lookup("java:/comp/env");
			// The URL parameter holds the JNDI name, resolved relative to java:/comp/env; naming
			// failures become unchecked exceptions.
			ds = (DataSource) envContext.lookup(params.get(PARAMETRO.URL));
		} catch (NamingException e) {
			throw new RuntimeException("Erro ao inicializar o DataSource: " + e.getMessage(), e);
		}
	}

	@Override
	public Connection getConexao() throws SQLException {
		return ds.getConnection();
	}

}
