/*
 * Configuration keys, each holding its default value as a string. Numbers and flags such as
 * INTERVALO_MS "1500" or RECURSIVO "true" stay text, so whoever reads them must parse them.
 * SCAN_STRATEGY defaults to a fully qualified class name, the string form PdesScanStrategyFactory
 * loads. Every directory key except DIRETORIO_TRABALHO holds a bare name rather than a path.
 */
package gov.lorverix.util.pdes;

public enum PARAMETROS {
	DIRETORIO_TRABALHO("./data")
	, DIRETORIO_ENTRADA("entrada")
	, DIRETORIO_SAIDA("retorno")
	, DIRETORIO_PROCESSADOS("processados")
	, DIRETORIO_ERRO("erro")
	, DIRETORIO_PENDENTES("pendentes")
	, DIRETORIO_TEMP("temp")
	, INTERVALO_MS("1500")
	, RECURSIVO("true")
	, CODIFICACAO("UTF-8")
	, TAMANHO_MINIMO_BYTES("16")
	, EXCLUIR_PROCESSADOS("false")
	, EXCLUIR_SUBDIRETORIOS_VAZIOS("false")
	, MODO_LEITURA_BINARIO("false")
	, CONTEUDO_LINHA_INDICADORA_FIM_ARQUIVO("")
	, ORDEM_LEITURA_ARQUIVOS("DATA")
	, SCAN_STRATEGY("gov.lorverix.util.pdes.SimplePdesScanStrategy")
	, ORGANIZAR_PROCESSADOS("false")
	, ORGANIZAR_RETORNOCOPIA("false")
	, EXCLUIR_PROCESSADOS_ANTIGOS("false")
	, EXCLUIR_RETORNOCOPIA_ANTIGOS("false")
	, TEMPO_PARA_EXCLUIR_PROCESSADOS("30")
	, TEMPO_PARA_EXCLUIR_RETORNOCOPIA("30")
	, ENTREGAR_RETORNO("true")
	, ORGANIZAR_RETORNO("false")
	, EXCLUIR_RETORNO_ANTIGOS("false")
	, TEMPO_PARA_EXCLUIR_RETORNO("7")
	;
	
	private final String valorDefault;
	
	PARAMETROS(String valorDefault){
		this.valorDefault = valorDefault;
	}

	public String getValorDefault() {
		return valorDefault;
	}
}
