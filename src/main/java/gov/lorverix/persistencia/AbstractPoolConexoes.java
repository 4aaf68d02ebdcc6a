package gov.lorverix.persistencia;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.configuration.BaseConfiguration;

/**
 * Esta eh a base para todos os pools de conexao. As subclasses informam a
 * classe do DataSource, a configuracao padrao e o mapeamento dos parametros.
 */
abstract class AbstractPoolConexoes implements ProvedorConexoes {

	private DataSource ds;

	@Override
	public final void inicializar(Map<PARAMETRO, String> params) {

		// Defaults are copied first so that the caller's parameters, written afterwards under the
		// same local key, take precedence over them.
		Map<String, String> mapDefault = new HashMap<>();

		BaseConfiguration defaultConfig = getDefaultConfiguration();
		for (Iterator<String> keys = defaultConfig.getKeys(); keys.hasNext();) {
			String key = keys.next();
			mapDefault.put(key, defaultConfig.getString(key));
		}

		for (Map.Entry<PARAMETRO, String> p : params.entrySet()) {
			// A parameter with no entry in the subclass mapping is applied under its enum name.
			String localKey = getLocalPropertyName(p.getKey());
			mapDefault.put(localKey, p.getValue());
		}

		try {
			// The DataSource class is resolved by name, so only the pool library actually chosen
			// has to be on the classpath.
			ds = (DataSource) Class.forName(getDataSourceClassname()).newInstance();
		} catch (InstantiationException e1) {
			throw new RuntimeException(e1);
		} catch (IllegalAccessException e1) {
			throw new RuntimeException(e1);
		} catch (ClassNotFoundException e1) {
			throw new RuntimeException(e1);
		}
		try {
			// Every collected key is applied as a bean property of the newly created DataSource.
			BeanUtils.populate(ds, mapDefault);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	protected abstract BaseConfiguration getDefaultConfiguration();

	protected String getLocalPropertyName(PARAMETRO param) {
		String localParam = getLocalKeyMapping().get(param);
		return localParam == null ? param.toString() : localParam;
	}

	/**
	 * Gera um mapeamento dos nomes dos parametros de configuracao de conexoes
	 * para a nomenclatura deste pool
	 * 
	 * @return um mapa De->Para com as chaves dos atributos da instancia de
	 *         ::getDataSourceClassname
	 */
	protected abstract Map<PARAMETRO, String> getLocalKeyMapping();

	/**
	 * 
	 * @return o nome da classe de implementacao
	 */
	protected abstract String getDataSourceClassname();

	@Override
	public Connection getConexao() throws SQLException {
		// inicializar must have run first, because ds stays null until then.
		return ds.getConnection();
	}

}
