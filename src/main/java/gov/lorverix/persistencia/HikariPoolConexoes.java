/*
 * Supplies the HikariCP HikariDataSource settings to AbstractPoolConexoes: defaults from
 * hikari.properties on the classpath plus a mapping from PARAMETRO keys to Hikari property names.
 * Unlike the other pools, a failed load of the defaults is logged.
 */
package gov.lorverix.persistencia;

import br.com.zenmeren.util.Arquivo;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.configuration.BaseConfiguration;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.log4j.Logger;

public class HikariPoolConexoes extends AbstractPoolConexoes {

	private static final Logger LOGGER = Logger.getLogger(HikariPoolConexoes.class);
	
	private static final Map<PARAMETRO, String> keyMapping = new HashMap<>();
	/**
	 * Created at class load; it stays empty if the properties file is absent.
	 */
	private static final PropertiesConfiguration defaultConfig = new PropertiesConfiguration();

	static {
		URL url = Arquivo.getURLRelativaClasspath("/hikari.properties");
		if (url != null) {
			try {
				defaultConfig.setURL(url);
				defaultConfig.load();
			} catch (ConfigurationException e) {
				LOGGER.error(e.getMessage(), e);
			}
		}

		// TESTAR_ANTES and TESTAR_DEPOIS have no entry here, so values given for them are passed
		// on under their PARAMETRO names by getLocalPropertyName.
		keyMapping.put(PARAMETRO.DRIVER, "driverClassName");
		keyMapping.put(PARAMETRO.USUARIO, "username");
		keyMapping.put(PARAMETRO.SENHA, "password");
		keyMapping.put(PARAMETRO.URL, "jdbcUrl");
		// TAMANHO_INICIAL is bound to minimumIdle, the number of idle connections the pool keeps.
		keyMapping.put(PARAMETRO.TAMANHO_INICIAL, "minimumIdle");
		keyMapping.put(PARAMETRO.TAMANHO_MAXIMO, "maximumPoolSize");
		keyMapping.put(PARAMETRO.QUERY_VALIDACAO, "connectionTestQuery");
	}

	@Override
	protected Map<PARAMETRO, String> getLocalKeyMapping() {
		return keyMapping;
	}

	@Override
	protected String getDataSourceClassname() {
		return "com.zaxxer.hikari.HikariDataSource";
	}

	@Override
	protected BaseConfiguration getDefaultConfiguration() {
		return defaultConfig;
	}

}
