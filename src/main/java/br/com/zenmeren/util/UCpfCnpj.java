package br.com.zenmeren.util;

/**
 * CPF ou CNPJ, informado com ou sem mascara.
 */
public class UCpfCnpj {

	private final String valor;

	public UCpfCnpj(String valor) {
		this.valor = valor;
	}

	/**
	 * Somente os digitos, ex.: "12.345.678/0001-90" da "12345678000190".
	 */
	public String getNoMask() {
		return valor.replaceAll("\\D", "");
	}
}
