package br.com.zenmeren.exception;

/**
 * Falha ao montar ou enviar um e-mail.
 */
public class FalhaEmailException extends Exception {

	private static final long serialVersionUID = 1L;

	public FalhaEmailException(String message, Throwable cause) {
		super(message, cause);
	}
}
