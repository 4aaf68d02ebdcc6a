/*
 * Checked exception offering the four usual Exception constructors, each passing its arguments
 * unchanged to the superclass.
 */
package gov.lorverix.util.exception;

public class ComandoNaoEncontradoException extends Exception {

	/**
	 * A fixed id keeps the serialized form stable across recompiles.
	 */
	private static final long serialVersionUID = -1550648456792145006L;

	public ComandoNaoEncontradoException() {
		super();
	}

	public ComandoNaoEncontradoException(String message, Throwable cause) {
		super(message, cause);
	}

	public ComandoNaoEncontradoException(String message) {
		super(message);
	}

	public ComandoNaoEncontradoException(Throwable cause) {
		super(cause);
	}
	
}
