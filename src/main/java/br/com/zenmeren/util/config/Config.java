package br.com.zenmeren.util.config;

import java.util.Properties;

/**
 * Configuracao com nome, lida de um arquivo de propriedades (ver {@link ConfigPool}).
 */
public class Config {

	private final String nome;

	private final Properties propriedades;

	Config(String nome, Properties propriedades) {
		this.nome = nome;
		this.propriedades = propriedades;
	}

	/**
	 * Valor da propriedade, ou null se ausente.
	 */
	public String getProperty(String chave) {
		return propriedades.getProperty(chave);
	}

	public String getProperty(String chave, String valorPadrao) {
		return propriedades.getProperty(chave, valorPadrao);
	}

	/**
	 * @throws IllegalStateException se a propriedade for obrigatoria e estiver ausente.
	 */
	public String getProperty(String chave, boolean obrigatoria) {
		String valor = propriedades.getProperty(chave);
		if (valor == null && obrigatoria) {
			throw new IllegalStateException("Propriedade obrigatoria '" + chave + "' nao encontrada na configuracao '"
					+ nome + "'");
		}
		return valor;
	}
}
