/*
 * Runs a configured system command over and over at a fixed interval, reading the command, working
 * directory, start-up behaviour and interval from the execdaemon configuration. A single scheduler
 * thread runs each execution, so runs never overlap.
 */
package gov.lorverix.util;

import br.com.zenmeren.util.config.Config;
import br.com.zenmeren.util.config.ConfigPool;

import java.io.File;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.apache.commons.exec.CommandLine;
import org.apache.commons.exec.DefaultExecutor;
import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/**
 * Daemon executor (programador de tarefas) de comandos do sistema.
 * Possui funcionalidade semelhante as entradas do 'cron' no Linux.
 */
public class ExecDaemon {
	private static Logger log = Logger.getLogger(ExecDaemon.class);

	public static void main(String[] args) {
		Config config = ConfigPool.getConfig("execdaemon", false);
		String comando = config.getProperty("comando", true);
		String workDir = config.getProperty("diretorio_trabalho", null);
		boolean executarNoInicio = Boolean.parseBoolean(config.getProperty("executar_no_inicio", "true"));
		long intervalo = Long.parseLong(config.getProperty("intervalo_milisseg", "60000"));
		// With executar_no_inicio false the first run waits one interval (default 60000 ms); an
		// interrupt ends the wait early and scheduling still goes ahead.
		if(!executarNoInicio) {
			try {
				Thread.sleep(intervalo);
			} catch (InterruptedException e) {
				log.error(e.getMessage());
				Thread.currentThread().interrupt();
			}
		}
		Executors.newSingleThreadScheduledExecutor().scheduleAtFixedRate(() -> {
			try {
				CommandLine cl = CommandLine.parse(comando);
				DefaultExecutor executor = new DefaultExecutor();
				if(StringUtils.isNotBlank(workDir))
					executor.setWorkingDirectory(new File(workDir));
				log.debug("Resultado da execucao: " + executor.execute(cl));
			} catch(Exception e) {
				log.error(e.getMessage());
			}
		}, 0, intervalo, TimeUnit.MILLISECONDS);
	}

}
