/*
 * Supplies the DBCP BasicDataSource settings to AbstractPoolConexoes. It loads defaults once from
 * dbcp-default-config.properties on the classpath and maps each shared PARAMETRO to the matching
 * BasicDataSource property. When inicializar runs, the base class copies these defaults into a
 * map, writes the caller's values over them under the mapped names, and populates the new data
 * source through BeanUtils.
 */
package gov.lorverix.persistencia;

import br.com.zenmeren.util.Arquivo;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.configuration.BaseConfiguration;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;

public class DbcpPoolConexoes extends AbstractPoolConexoes {

	private static final String DBCP_DEFAULT_CONFIG = "/dbcp-default-config.properties";
	private static PropertiesConfiguration defaultConfig;
	/**
	 * Filled once in the static block and returned as is by getLocalKeyMapping, so every instance
	 * shares it.
	 */
	private static Map<PARAMETRO, String> keyMapping = new HashMap<>();

	static {
		defaultConfig = new PropertiesConfiguration();
		URL url = Arquivo.getURLRelativaClasspath(DBCP_DEFAULT_CONFIG);
		// A missing file leaves the defaults empty; a load error is swallowed without logging.
		if (url != null) {
			try {
				defaultConfig.setURL(url);
				defaultConfig.load();
			} catch (ConfigurationException e) {
				// Ignore
			}
		}
		initKeyMapping();
	}

	/**
	 * Inicializa o mapeamento dos nomes dos parametros de conexao
	 * para os nomes nativos utilizados pelo BasicDataSource do DBCP
	 *
	 */
	private static void initKeyMapping() {
		keyMapping.put(PARAMETRO.DRIVER, "driverClassName");
		keyMapping.put(PARAMETRO.USUARIO, "username");
		keyMapping.put(PARAMETRO.SENHA, "password");
		keyMapping.put(PARAMETRO.URL, "url");
		keyMapping.put(PARAMETRO.TAMANHO_INICIAL, "initialSize");
		// TAMANHO_MAXIMO is bound to maxActive, the cap on connections handed out at once.
		keyMapping.put(PARAMETRO.TAMANHO_MAXIMO, "maxActive");
		// These test flags validate connections on borrow and on return using the query set under
		// validationQuery.
		keyMapping.put(PARAMETRO.TESTAR_ANTES, "testOnBorrow");
		keyMapping.put(PARAMETRO.TESTAR_DEPOIS, "testOnReturn");
		keyMapping.put(PARAMETRO.QUERY_VALIDACAO, "validationQuery");
	}

	@Override
	protected Map<PARAMETRO, String> getLocalKeyMapping() {
		return keyMapping;
	}

	@Override
	protected String getDataSourceClassname() {
		return "org.apache.commons.dbcp.BasicDataSource";
	}

	@Override
	protected BaseConfiguration getDefaultConfiguration() {
		return defaultConfig;
	}

}
