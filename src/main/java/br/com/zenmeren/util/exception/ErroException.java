package br.com.zenmeren.util.exception;

/**
 * Erro checado de operacoes que o chamador deve tratar.
 */
public class ErroException extends Exception {

	private static final long serialVersionUID = 1L;

	public ErroException(String message, Throwable cause) {
		super(message, cause);
	}

	public ErroException(String message) {
		super(message);
	}

	public ErroException(Throwable cause) {
		super(cause);
	}
}
