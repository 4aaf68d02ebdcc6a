package br.com.zenmeren.util;

/**
 * Utilitarios de String.
 */
public class StringMethodsUtils {

	/**
	 * Remove os caracteres de controle C0 (U+0000 a U+001F) que nao sao validos em XML, mantendo
	 * tabulacao, quebra de linha e retorno de carro. Null continua null.
	 */
	public static String removeInvalidC0ControlCharacters(String texto) {
		if (texto == null) {
			return null;
		}
		return texto.replaceAll("[\\x00-\\x08\\x0B\\x0C\\x0E-\\x1F]", "");
	}
}
