package gov.lorverix.util.pdes;

/**
 * One return of a processed file: the name of the file to write in the output folder and its
 * content.
 */
public class RetornoProcessamento {

	private final String nomeArquivo;

	private final String strRetorno;

	public RetornoProcessamento(String nomeArquivo, String strRetorno) {
		this.nomeArquivo = nomeArquivo;
		this.strRetorno = strRetorno;
	}

	public String getNomeArquivo() {
		return nomeArquivo;
	}

	public String getStrRetorno() {
		return strRetorno;
	}
}
