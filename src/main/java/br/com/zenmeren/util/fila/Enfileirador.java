package br.com.zenmeren.util.fila;

import java.util.HashMap;

/**
 * Destino (fila) que recebe o conteudo de um arquivo com as suas propriedades. A implementacao
 * eh fornecida por quem usa o EnfileiradorArquivos.
 */
public interface Enfileirador {

	/**
	 * @throws FalhaPermissaoFilaException quando nao ha permissao na fila; nao adianta tentar de
	 *             novo.
	 * @throws EnfileiramentoException em qualquer outra falha; o envio pode ser tentado de novo.
	 */
	void enfileirar(String conteudo, HashMap<String, Object> propriedades) throws EnfileiramentoException;
}
