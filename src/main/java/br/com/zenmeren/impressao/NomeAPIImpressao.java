package br.com.zenmeren.impressao;

/**
 * API usada para imprimir um PDF.
 */
public enum NomeAPIImpressao {
	JAVA_DEFAULT, JAVA_CUSTOM, PDFBOX
}
