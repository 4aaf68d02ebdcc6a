/*
 * Checked exception offering the four usual Exception constructors, each delegating unchanged to
 * Exception, with no state beyond the serialization id.
 */
package gov.lorverix.util.exception;

public class DeclaracaoNamespaceNaoPermitidaException extends Exception {

	private static final long serialVersionUID = -5653952292552945493L;

	public DeclaracaoNamespaceNaoPermitidaException() {
		super();
	}

	public DeclaracaoNamespaceNaoPermitidaException(String message,
			Throwable cause) {
		super(message, cause);
	}

	public DeclaracaoNamespaceNaoPermitidaException(String message) {
		super(message);
	}

	public DeclaracaoNamespaceNaoPermitidaException(Throwable cause) {
		super(cause);
	}

}
