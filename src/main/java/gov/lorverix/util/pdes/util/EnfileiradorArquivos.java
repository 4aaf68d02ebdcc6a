/*
 * Watches an input directory through a ProcessadorDiretorioEntradaSaidaDaemon thread and sends
 * each accepted file's content to an Enfileirador queue with a property map. start builds the
 * daemon with this object as its callback and with the shared config map. The daemon then calls
 * accept to filter files and processar for each file. processar puts the file name under
 * NOME_ARQUIVO, lets the optional ArquivoPropertyReader add more entries, and retries enqueueing
 * until it succeeds, hits a permission failure or is interrupted. Settings can only change before
 * start, and stop halts the daemon so that start can run again.
 */
package gov.lorverix.util.pdes.util;

import br.com.zenmeren.util.fila.Enfileirador;
import br.com.zenmeren.util.fila.EnfileiramentoException;
import br.com.zenmeren.util.fila.FalhaPermissaoFilaException;

import gov.lorverix.util.pdes.AtrasarProcessamentoException;
import gov.lorverix.util.pdes.PARAMETROS;
import gov.lorverix.util.pdes.ProcessadorCallback;
import gov.lorverix.util.pdes.ProcessadorDiretorioEntradaSaidaDaemon;
import gov.lorverix.util.pdes.RetornoProcessamento;

import java.io.File;
import java.io.FileFilter;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class EnfileiradorArquivos implements ProcessadorCallback {

	public static final String PROP_NOME_ARQUIVO_JMS = "NOME_ARQUIVO";

	private static final Logger LOG = Logger.getLogger(EnfileiradorArquivos.class);

    /**
     * Extra wait in milliseconds before enqueueing a file found under the pending folder (see
     * executaDelay).
     */
    private static final int DELAY = 2000; 
	
	/**
	 * Matched as a plain substring of the parent path, with a backslash separator, so a parent
	 * like "C:\dados\importacao\pendentes\lote" matches but a path written with forward slashes
	 * does not.
	 */
	private static final String IMPORTACAO_PENDENTES = "importacao\\pendentes";

	private final Enfileirador enfileirador;
	private final FileFilter filter;
	private final boolean daemon;
	private final Map<PARAMETROS, Object> config;
	private final ArquivoPropertyReader propertyReader;

	private ProcessadorDiretorioEntradaSaidaDaemon pdes;
	private boolean started = false;

	public EnfileiradorArquivos(Enfileirador enfileirador, File dirEntrada,
			File dirTrabalho, FileFilter filter, ArquivoPropertyReader propReader, boolean excluirProcessados) {

		// Uses the default settings with recursive scanning on, and always runs the thread as a
		// daemon.
		this(enfileirador, getParametrosPdesDefault(dirEntrada, dirTrabalho, excluirProcessados), filter, true, propReader);
	}

	public EnfileiradorArquivos(Enfileirador enfileirador,
			Map<PARAMETROS, Object> config, FileFilter filter, boolean daemon, ArquivoPropertyReader propertyReader) {
		
		this.enfileirador = enfileirador;
		this.config = config;
		this.filter = filter;
		this.daemon = daemon;
		this.propertyReader = propertyReader;

	}

	private static Map<PARAMETROS, Object> getParametrosPdesDefault(
			File dirEntrada, File dirTrabalho, boolean excluirProcessados) {

		Map<PARAMETROS, Object> params = new HashMap<PARAMETROS, Object>();

		params.put(PARAMETROS.DIRETORIO_ENTRADA, dirEntrada);
		params.put(PARAMETROS.DIRETORIO_TRABALHO, dirTrabalho);
		params.put(PARAMETROS.EXCLUIR_PROCESSADOS, excluirProcessados);
		params.put(PARAMETROS.RECURSIVO, true);

		return params;
	}

	@Override
	public Collection<RetornoProcessamento> processar(String conteudo,
			File file, int nivel) throws Exception {
		
		String name = file.getName();
		HashMap<String, Object> props = new HashMap<String, Object>();
		
		// Set before the reader runs, so the reader can read or overwrite it.
		props.put(PROP_NOME_ARQUIVO_JMS, name);
		
		if (propertyReader != null) {
			propertyReader.readProperties(conteudo, file, props);
		}
		
		// tenta enfileirar ate conseguir, aguardando 15 segundos entre as tentativas; se a thread
		// for interrompida, o arquivo fica nos pendentes para a proxima execucao
		while (true) {
			try {
				// The delay runs again on every retry. An interruption here propagates
				// InterruptedException out of processar, since the catches below only handle queue
				// exceptions.
				executaDelay(file);
				enfileirador.enfileirar(conteudo, props);
				LOG.info(MessageFormat.format("Arquivo ''{0}'' enfileirado em {1}", file.getName(), enfileirador.toString()));
				break;
			} catch (FalhaPermissaoFilaException e) {
				LOG.error(String
						.format("Falha de permissao ao processar o arquivo %s. "
								+ "Encerrando por aqui o processamento", name),
						e);
				// Rethrown so the loop ends instead of retrying forever on a permission error.
				throw e;
			} catch (EnfileiramentoException e) {
				// Any other enqueue failure is only logged and then retried after the sleep.
				LOG.error(e.getMessage(), e);
			}
			try {
				Thread.sleep(15000);
			} catch (InterruptedException ie) {
				LOG.info("Sono da thread interrompido");
				// Restores the interrupt flag before telling the daemon to postpone this file.
				Thread.currentThread().interrupt();
				throw new AtrasarProcessamentoException(null, null);
			}
		}
		
		// Returns null even after a successful enqueue.
		return null;
	}

	
	
	private void executaDelay(File file) throws InterruptedException {
		if (file.getParent().contains(IMPORTACAO_PENDENTES)) {
			LOG.info(MessageFormat.format("Irei aguardar 2 segundos e em seguida irei enfileirar o arquivo ''{0}''", file.getName()));
			Thread.sleep(DELAY);
		}
	}

	public void start() {
		if (started) {
			throw new IllegalStateException("Ja iniciado");
		}

		pdes = new ProcessadorDiretorioEntradaSaidaDaemon(this, config);
		Thread t = new Thread(pdes, EnfileiradorArquivos.class.getSimpleName());

		t.setDaemon(daemon);
		t.start();
		started = true;
	}

	public void stop() {
		if (!started) {
			throw new IllegalStateException("Nao iniciado");
		}
		pdes.stop();
		// Clearing the flag lets a later start build a fresh daemon and thread.
		started = false;
	}

	@Override
	public boolean accept(File pathname) {
		return filter.accept(pathname);
	}

	public void setParametroPdes(PARAMETROS param, Object value) {

		if (started) {
			throw new IllegalStateException("Ja iniciado");
		}

		// Writes into the same map handed to the daemon at start; with the second constructor this
		// is the caller's own map.
		config.put(param, value);

	}
}
