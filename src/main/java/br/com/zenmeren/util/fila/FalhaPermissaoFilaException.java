package br.com.zenmeren.util.fila;

/**
 * Sem permissao na fila; tentar de novo nao adianta.
 */
public class FalhaPermissaoFilaException extends EnfileiramentoException {

	private static final long serialVersionUID = 1L;

	public FalhaPermissaoFilaException(String message) {
		super(message);
	}
}
