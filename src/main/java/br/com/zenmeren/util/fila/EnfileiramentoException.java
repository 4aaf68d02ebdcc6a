package br.com.zenmeren.util.fila;

/**
 * Falha ao enfileirar; o envio pode ser tentado de novo.
 */
public class EnfileiramentoException extends Exception {

	private static final long serialVersionUID = 1L;

	public EnfileiramentoException(String message) {
		super(message);
	}
}
