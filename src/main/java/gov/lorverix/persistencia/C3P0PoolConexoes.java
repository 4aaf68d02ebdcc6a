/*
 * Supplies the c3p0 ComboPooledDataSource settings to AbstractPoolConexoes. It loads defaults once
 * from c3p0.properties on the classpath and maps the shared PARAMETRO keys to c3p0 bean property
 * names. The base class fills the data source with the defaults and then overrides them with the
 * caller's parameters under these names.
 */
package gov.lorverix.persistencia;

import br.com.zenmeren.util.Arquivo;

import java.net.URL;
import java.util.EnumMap;
import java.util.Map;

import org.apache.commons.configuration.BaseConfiguration;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;

public class C3P0PoolConexoes extends AbstractPoolConexoes {

	private static final String C3P0_DEFAULT_CONFIG = "/c3p0.properties";
	private static PropertiesConfiguration defaultConfig;
	/**
	 * A PARAMETRO with no entry here falls back to its toString name in getLocalPropertyName.
	 */
	private static Map<PARAMETRO, String> keyMapping = new EnumMap<>(PARAMETRO.class);

	static {
		defaultConfig = new PropertiesConfiguration();
		URL url = Arquivo.getURLRelativaClasspath(C3P0_DEFAULT_CONFIG);
		// A missing file leaves the defaults empty; a load error is swallowed, so the pool starts
		// from whatever was read.
		if (url != null) {
			try {
				defaultConfig.setURL(url);
				defaultConfig.load();
			} catch (ConfigurationException e) {
				// Ignore
			}
		}
		// Runs in the static block, so the mapping is complete before any instance calls
		// getLocalKeyMapping.
		initKeyMapping();
	}

	private static void initKeyMapping() {
		keyMapping.put(PARAMETRO.DRIVER, "driverClass");
		keyMapping.put(PARAMETRO.USUARIO, "user");
		keyMapping.put(PARAMETRO.SENHA, "password");
		keyMapping.put(PARAMETRO.URL, "jdbcUrl");
		keyMapping.put(PARAMETRO.TAMANHO_INICIAL, "minPoolSize");
		keyMapping.put(PARAMETRO.TAMANHO_MAXIMO, "maxPoolSize");
		keyMapping.put(PARAMETRO.TESTAR_ANTES, "testConnectionOnCheckout");
		keyMapping.put(PARAMETRO.TESTAR_DEPOIS, "testConnectionOnCheckin");
		keyMapping.put(PARAMETRO.QUERY_VALIDACAO, "preferredTestQuery");
	}

	@Override
	protected Map<PARAMETRO, String> getLocalKeyMapping() {
		return keyMapping;
	}

	@Override
	protected String getDataSourceClassname() {
		return "com.mchange.v2.c3p0.ComboPooledDataSource";
	}

	@Override
	protected BaseConfiguration getDefaultConfiguration() {
		return defaultConfig;
	}

}
