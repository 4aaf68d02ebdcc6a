package br.com.zenmeren.util.config;

import br.com.zenmeren.util.Arquivo;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Configuracoes por nome: a configuracao "nome" eh o arquivo nome.properties do classpath.
 */
public class ConfigPool {

	private static final Map<String, Config> CONFIGS = new ConcurrentHashMap<>();

	/**
	 * @param usarCache true reaproveita a configuracao ja lida; false le o arquivo de novo.
	 * @throws IllegalStateException se o arquivo nao existir ou nao puder ser lido.
	 */
	public static Config getConfig(String nome, boolean usarCache) {
		if (usarCache && CONFIGS.containsKey(nome)) {
			return CONFIGS.get(nome);
		}
		String arquivo = nome + ".properties";
		URL url = Arquivo.getURLRelativaClasspath(arquivo);
		if (url == null) {
			throw new IllegalStateException("Arquivo de configuracao '" + arquivo + "' nao encontrado no classpath");
		}
		Properties propriedades = new Properties();
		try (InputStream is = url.openStream()) {
			propriedades.load(is);
		} catch (IOException e) {
			throw new IllegalStateException("Erro ao ler " + url, e);
		}
		Config config = new Config(nome, propriedades);
		CONFIGS.put(nome, config);
		return config;
	}
}
