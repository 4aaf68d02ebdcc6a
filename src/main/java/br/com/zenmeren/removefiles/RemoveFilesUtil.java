package br.com.zenmeren.removefiles;

import br.com.zenmeren.movefiles.Diretorio;
import br.com.zenmeren.movefiles.FilesListConfigs;
import br.com.zenmeren.util.Arquivo;

import com.thoughtworks.xstream.XStream;

import java.io.File;
import java.io.FileNotFoundException;

import org.apache.log4j.Logger;

/**
 * Reads the XML configuration for RemoveFiles and maps its element names onto Diretorio fields.
 */
public class RemoveFilesUtil {
	/** Este regex equivale a "qualquer sequencia de qualquer tipo de caractere". Ele eh o regex default do programa. */
	public static final String REGEX_PADRAO = ".*";
	/** Eh o XStream usado internamente pelos metodos que usam XML *.xml */
	private static final XStream XSTREAM;
	/** Este eh o nome padrao do arquivo de configuracao do RemoveFiles. */
	private static final String NOME_ARQUIVO = "..\\config\\utils-removefiles.xml";
	private static Logger log = Logger.getLogger(RemoveFilesUtil.class);

	static {
		XSTREAM = new XStream();
		XSTREAM.allowTypes(new Class[] {FilesListConfigs.class, Diretorio.class});
		XSTREAM.alias("removeFiles", FilesListConfigs.class);
		XSTREAM.alias("diretorio", Diretorio.class);
		// The XML element comes first and the Java field last: <diretorioTrabalho> fills
		// diretorioOrigem and <idadeDias> fills idadeMinima.
		XSTREAM.aliasField("diretorioTrabalho", Diretorio.class, "diretorioOrigem");
		XSTREAM.aliasField("idadeDias", Diretorio.class, "idadeMinima");
		XSTREAM.aliasField("intervaloMonitoramento", Diretorio.class, "intervaloMonitoramento");
		XSTREAM.aliasField("buscaRecursiva", Diretorio.class, "recursivo");
		XSTREAM.aliasField("apagarSubPasta", Diretorio.class, "apagarSubPasta");
		XSTREAM.alias("intervaloMonitoramento", Integer.class);
		XSTREAM.alias("threads", Integer.class);
	}

	public static FilesListConfigs getListConfigs() throws FileNotFoundException {
		return getListConfigs(NOME_ARQUIVO);
	}

	/**
	 * null means the default name. The path is tried as given first, then only its file name is
	 * looked up relative to the classpath.
	 */
	public static FilesListConfigs getListConfigs(String nomeArquivoXml) throws FileNotFoundException {
		if (nomeArquivoXml == null) {
			nomeArquivoXml = NOME_ARQUIVO;
		}

		// Primeiro, verifica se o nome dado realmente aponta para um arquivo fisico
		File file = new File(nomeArquivoXml);
		if (!file.isFile()) {
			// arquivo nao encontrado. Procura relativo ao classpath.
			log.info("Arquivo local nao encontrado, procuro relativo ao classpath: " + file.getAbsolutePath());
			String nomeSimples = nomeArquivoXml;
			if (nomeArquivoXml.lastIndexOf('/') >= 0) {
				nomeSimples = nomeArquivoXml.substring(nomeArquivoXml.lastIndexOf('/') + 1);
			} else if (nomeArquivoXml.lastIndexOf('\\') >= 0) {
				nomeSimples = nomeArquivoXml.substring(nomeArquivoXml.lastIndexOf('\\') + 1);
			}
			file = Arquivo.getArquivoRelativoClasspath(nomeSimples);
			if (!file.isFile()) {
				throw new FileNotFoundException(nomeArquivoXml);
			}
		}
		// The file is read as UTF-8. A root element other than removeFiles makes the cast fail
		// with ClassCastException.
		return (FilesListConfigs) XSTREAM.fromXML(Arquivo.getConteudos(file, "UTF-8"));
	}

	/**
	 * Rebuilds the last nivel parent folders of arqOrigem under dirBaseDestino. For example,
	 * /in/a/b/x.xml with nivel 2 gives dirBaseDestino/a/b, and nivel 0 gives dirBaseDestino
	 * itself.
	 */
	public static File determinarDiretorioDestino(File dirBaseDestino, File arqOrigem, int nivel) {
		StringBuilder subdir = new StringBuilder();
		File faux = arqOrigem.getParentFile();
		for (int i = 0; i < nivel; i++) {
			// cada diretorio pai vai para a frente do caminho ja montado
			subdir.insert(0, File.separatorChar).insert(0, faux.getName());
			faux = faux.getParentFile();
		}
		return new File(dirBaseDestino, subdir.toString());
	}
}
