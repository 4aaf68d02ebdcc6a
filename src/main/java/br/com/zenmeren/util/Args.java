package br.com.zenmeren.util;

/**
 * Validacao de argumentos.
 */
public class Args {

	public static void notNull(Object valor, String nome) {
		if (valor == null) {
			throw new IllegalArgumentException(nome + " nao pode ser nulo");
		}
	}
}
