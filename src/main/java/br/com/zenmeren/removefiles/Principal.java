package br.com.zenmeren.removefiles;

import br.com.zenmeren.movefiles.Diretorio;
import br.com.zenmeren.movefiles.FilesListConfigs;

import java.io.FileNotFoundException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

/**
 * Inicio do RemoveFiles: le a configuracao (args[0], ou o arquivo padrao) e executa um
 * {@link RemoveFiles} por diretorio, de imediato e depois a cada intervaloMonitoramento segundos
 * (o do diretorio, ou o do arquivo), num pool de "threads" threads.
 */
public class Principal {
	private static final Logger LOG = Logger.getLogger(Principal.class);

	public static void main(String[] args) throws FileNotFoundException {
		iniciar(args.length > 0 ? args[0] : null);
	}

	static ScheduledExecutorService iniciar(String nomeArquivoXml) throws FileNotFoundException {
		FilesListConfigs configs = RemoveFilesUtil.getListConfigs(nomeArquivoXml);
		int threads = configs.getThreads() != null ? configs.getThreads() : 1;
		ScheduledExecutorService pool = Executors.newScheduledThreadPool(threads);
		for (Diretorio dir : configs.getDiretorios()) {
			long intervalo = dir.getIntervaloMonitoramento() != null ? dir.getIntervaloMonitoramento()
					: configs.getIntervaloMonitoramento();
			LOG.info("Limpando o diretorio " + dir.getDiretorioOrigem() + " a cada " + intervalo + " segundos");
			pool.scheduleWithFixedDelay(new RemoveFiles(dir), 0, intervalo, TimeUnit.SECONDS);
		}
		return pool;
	}
}
