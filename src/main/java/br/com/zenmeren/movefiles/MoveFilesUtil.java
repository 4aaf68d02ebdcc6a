package br.com.zenmeren.movefiles;

import br.com.zenmeren.util.Arquivo;

import com.thoughtworks.xstream.XStream;

import java.io.File;
import java.io.FileNotFoundException;

import org.apache.log4j.Logger;

/**
 * Classe com métodos que funcionarão como utilita´rios para a classe
 * Principal.
 * 
 */
public class MoveFilesUtil {

    /**
     * Padrão de regex que considera como válido qualquer arquivo.
     */
    public static final String REGEX_PADRAO = ".*";

    /**
     * Parser de XML para carregar as configurações da aplicação.
     */
    private static final XStream XSTREAM;

    /**
     * Nome padrão do arquivo XML de configuração.
     */
    private static final String NOME_ARQUIVO = "../config/utils-movefiles.xml";

    private static Logger LOGGER = Logger.getLogger(MoveFilesUtil.class);

    /**
     * Static XStream setup, run once when the class loads.
     */
    static {
        XSTREAM = new XStream();
        XSTREAM.allowTypes(new Class[] {FilesListConfigs.class, Diretorio.class});
        // Maps the XML root moveFiles element to FilesListConfigs and each diretorio element to
        // Diretorio.
        XSTREAM.alias("moveFiles", FilesListConfigs.class);
        XSTREAM.alias("diretorio", Diretorio.class);
        // XML idadeMinimaMinutos fills the idadeMinima field. Likewise, buscaRecursiva below fills
        // recursivo.
        XSTREAM.aliasField("idadeMinimaMinutos", Diretorio.class,
                "idadeMinima");
        XSTREAM.aliasField("intervaloMonitoramento", Diretorio.class,
                "intervaloMonitoramento");
        XSTREAM.aliasField("intervaloMonitoramentoSemArquivo", Diretorio.class,
                "intervaloMonitoramentoSemArquivo");
        XSTREAM.aliasField("destinatarioMonitoramentoSemArquivo", Diretorio.class,
                "destinatarioMonitoramentoSemArquivo");
        XSTREAM.aliasField("diaDaSemanaMonitoramento", Diretorio.class,
                "diaDaSemanaMonitoramento");
        XSTREAM.aliasField("buscaRecursiva", Diretorio.class, "recursivo");
    }

    /**
     * metodo para recuperar a confiracao da classe a partir do Nome padrao do
     * arquivo XML que se encontra no diretório de configuração.
     * 
     * @return Lista Ode configuraçoes com todos os dados que foram coletados no
     *         arquivo XML.
     * @throws FileNotFoundException
     *             exceção ao não encontrar o arquivo XML.
     */
    public static FilesListConfigs getListConfigs()
            throws FileNotFoundException {
        // The relative default path is resolved against the working directory.
        return getListConfigs(NOME_ARQUIVO);
    }

    /**
     * Metodo para recuperar a confiracao da classe a partir do Nome especifico
     * do arquivo XML.
     * 
     * @param nomeArquivoXml
     *            nome do arquivo para recuperar as configuraçoes.
     * @return Lista de configuraçoes com todos os dados que foram coletados no
     *         arquivo XML.
     * @throws FileNotFoundException
     *             exceção ao não encontrar o arquivo XML.
     */
    public static FilesListConfigs getListConfigs(String nomeArquivoXml)
            throws FileNotFoundException {
        // A null name falls back to the default file.
        if (nomeArquivoXml == null) {
            nomeArquivoXml = NOME_ARQUIVO;
        }
        File file = new File(nomeArquivoXml);
        if (!file.isFile()) {
            LOGGER.info("Arquivo local nao encontrado, procuro relativo ao classpath: "
                    + file.getAbsolutePath());
            // Only the bare file name is looked up on the classpath, so
            // "../config/utils-movefiles.xml" becomes "utils-movefiles.xml". Backslashes are only
            // considered when the name has no "/".
            String nomeSimples = nomeArquivoXml;
            if (nomeArquivoXml.lastIndexOf('/') >= 0) {
                nomeSimples = nomeArquivoXml.substring(
                        nomeArquivoXml.lastIndexOf('/') + 1);
            } else if (nomeArquivoXml.lastIndexOf('\\') >= 0) {
                nomeSimples = nomeArquivoXml.substring(
                        nomeArquivoXml.lastIndexOf('\\') + 1);
            }
            file =
                    Arquivo.getArquivoRelativoClasspath(nomeSimples);
            if (!file.isFile()) {
                // The error carries the name as requested, not the classpath name.
                throw new FileNotFoundException(nomeArquivoXml);
            }
        }
        // Read as UTF-8. The root element must map to FilesListConfigs, or the cast throws
        // ClassCastException.
        return (FilesListConfigs) XSTREAM.fromXML(Arquivo.getConteudos(
                    file, "UTF-8"));
    }

    /**
     * Dado por considerado organizado quando atende ao padrao:
     * {drive}:\pasta\{nome de arquivo}\{ano4}\{mes2}\{dia2}\conteudo.extensao
     * 
     * @param file
     *            diretorio ou arquivo para varrer se encontra em pasta
     *            organizada.
     * @return <code>true</code> se o caminho estiver organizado no padrao ano
     *         mes dia ou <code>false</code> para o caso contrario.
     */
    public static boolean arquivoJaOrganizado(File file) {
        // On backslash systems the separator is doubled, so the regex sees an escaped backslash
        // and not an escape prefix.
        String separador = System.getProperty("file.separator");
        if (separador.equals("\\")) {
            separador += "\\";
        }
        // Requires a folder, then a four-digit, a two-digit and a two-digit folder, then a name
        // with an extension. For example, /docs/2024/03/05/nota.xml matches.
        String regex =
                "([A-z]:)?" + separador + "([\\w\\-" + separador
                        + "])+" + separador + "[\\d]{4}" + separador + "[\\d]{2}"
                        + separador + "[\\d]{2}"
                        + separador + "([\\w\\s#;-]+).[\\w]+";
        // The check runs on getPath, so a relative File is tested as given, not as an absolute
        // path.
        return file.getPath().matches(regex);
    }

}
