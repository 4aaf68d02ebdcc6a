package br.com.zenmeren.util;

import org.apache.commons.lang3.StringUtils;

/**
 * Utilitarios de texto.
 */
public class Texto {

	/**
	 * Ultima linha do texto que nao esteja em branco, como esta escrita, ou null se nao houver.
	 */
	public static String getUltimaLinhaNaoVazia(String texto) {
		if (texto == null) {
			return null;
		}
		String[] linhas = texto.split("\\r?\\n|\\r");
		for (int i = linhas.length - 1; i >= 0; i--) {
			if (StringUtils.isNotBlank(linhas[i])) {
				return linhas[i];
			}
		}
		return null;
	}
}
