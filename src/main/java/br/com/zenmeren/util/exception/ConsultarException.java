package br.com.zenmeren.util.exception;

/**
 * Falha de uma consulta ao banco.
 */
public class ConsultarException extends Exception {

	private static final long serialVersionUID = 1L;

	public ConsultarException(Throwable cause) {
		super(cause);
	}
}
