package br.com.zenmeren.movefiles;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Inicio do MoveFiles: le a configuracao (args[0], ou o arquivo padrao) e inicia um
 * {@link MoveFiles} por diretorio, cada um na sua thread.
 */
public class Principal {

    private static final Logger LOG = Logger.getLogger(Principal.class);

    public static void main(String[] args) throws FileNotFoundException {
        iniciar(args.length > 0 ? args[0] : null);
    }

    /**
     * @param nomeArquivoXml arquivo de configuracao; null usa o padrao.
     * @return as threads iniciadas, uma por diretorio.
     */
    static List<Thread> iniciar(String nomeArquivoXml) throws FileNotFoundException {
        FilesListConfigs configs = MoveFilesUtil.getListConfigs(nomeArquivoXml);
        List<Thread> threads = new ArrayList<Thread>();
        for (Diretorio dir : configs.getDiretorios()) {
            LOG.info("Monitorando o diretorio " + dir.getDiretorioOrigem());
            Thread t = new Thread(new MoveFiles(dir), "MoveFiles-" + (threads.size() + 1));
            t.start();
            threads.add(t);
        }
        return threads;
    }
}
