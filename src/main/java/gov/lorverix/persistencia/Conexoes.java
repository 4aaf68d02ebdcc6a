/*
 * Registry of connection providers kept in a HashMap under a system alias; adding under an
 * existing alias replaces the earlier provider.
 */
package gov.lorverix.persistencia;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

class Conexoes {


	private Map<String, ProvedorConexoes> provedores = new HashMap<String, ProvedorConexoes>();

	void adicionarProvedor(String sistema, ProvedorConexoes provedor) {
		provedores.put(sistema, provedor);
	}

	ProvedorConexoes removerProvedor(String alias) {
		return provedores.remove(alias);
	}

	ProvedorConexoes getProvedor(String alias) {
		return provedores.get(alias);
	}

	Connection getConnection(String alias) throws SQLException {
		// An unknown alias returns null from the map, so this throws NullPointerException rather
		// than SQLException.
		return provedores.get(alias).getConexao();
	}
}
