/*
 * Runs a polling daemon that moves files through a set of working folders and hands their content
 * to a callback. Each constructor resolves every folder and option, from either a PARAMETROS-keyed
 * map or a Config, falls back to each parameter's default, and creates the folders. run() starts
 * the background MoveFiles/RemoveFiles threads whose options are enabled, drains
 * diretorioPendentes, and then loops over diretorioEntrada. Both phases go through
 * varrerDiretorioUsingStrategy, which takes (file, nivel) pairs from a scan strategy, claims each
 * path in the static executionSet and calls processar. Every relocation between folders goes
 * through mover.
 */
package gov.lorverix.util.pdes;

import br.com.zenmeren.movefiles.Diretorio;
import br.com.zenmeren.movefiles.DiretorioBuilder;
import br.com.zenmeren.movefiles.MoveFiles;
import br.com.zenmeren.movefiles.MoveFilesUtil;
import br.com.zenmeren.removefiles.RemoveFiles;
import br.com.zenmeren.util.Arquivo;
import br.com.zenmeren.util.StringMethodsUtils;
import br.com.zenmeren.util.Texto;
import br.com.zenmeren.util.config.Config;
import br.com.zenmeren.util.config.DummyConfig;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.apache.log4j.Logger;

/**
 * Polls diretorioEntrada and moves each ready file into diretorioPendentes, keeping its last nivel
 * parent folders. It then hands the content to the callback and writes any returns to
 * diretorioSaida, with a copy in diretorioSaidaCopia. The source ends in diretorioProcessados, is
 * deleted, or goes to diretorioErro on failure. run() blocks until stop() is called or its thread
 * is interrupted.
 */
public class ProcessadorDiretorioEntradaSaidaDaemon implements Runnable {
	private static final Logger log = Logger.getLogger(ProcessadorDiretorioEntradaSaidaDaemon.class);
	/**
	 * Holds the absolute paths currently claimed by a thread. It is static, so every instance in
	 * the same class loader checks the same set and skips paths another thread holds. All access
	 * synchronizes on the set itself.
	 */
	private static final Set<String> executionSet = new HashSet<String>(64);
	/**
	 * Read by the pending phase: while false, a daemon keeps rescanning diretorioPendentes; once
	 * true, the pending phase is skipped or its loop stops. Being static, it is shared by all
	 * instances.
	 */
	private static boolean algumaTerminouVarreduraInicialPendentes = false;

	/**
	 * Parsed with valueOf from the configured text after trimming, so the name must match exactly,
	 * case included, or an IllegalArgumentException ends construction.
	 */
	public enum ORDEM_LEITURA {
		DATA, NOME
	};

	/**
	 * Volatile, so a stop() called from another thread is seen by the entrada loop on its next
	 * check.
	 */
	private volatile boolean stop;
	/**
	 * Supplies the scan strategy that each pass obtains through newInstance(this).
	 */
	private PdesScanStrategyFactory strategyFactory;

	/**
	 * Poll period for the entrada loop. After a pass that handled no file, the loop sleeps only
	 * whatever part of this period the pass did not use.
	 */
	protected final long intervaloMs;
	protected final File diretorioPendentes;
	protected final File diretorioErro;
	protected final File diretorioTemp;
	protected final File diretorioProcessados;
	/**
	 * Receives a flat copy of every return written. The map constructor derives it from
	 * diretorioSaida; the Config constructor fixes it under the working folder.
	 */
	protected final File diretorioSaidaCopia;
	protected final String codificacao;
	protected final ProcessadorCallback callback;
	/**
	 * Not final, unlike the other folders. It can be swapped at runtime through the synchronized
	 * setter, which creates the new folder first.
	 */
	protected File diretorioEntrada;
	protected File diretorioSaida;
	/**
	 * Files shorter than this many bytes are skipped by the scan. mover also uses it when deciding
	 * whether an existing target name is taken.
	 */
	protected long tamanhoMinimo;
	protected boolean excluirProcessados;
	protected boolean excluirSubdirsVazios;
	protected boolean modoBinario;
	/**
	 * Trailer line that marks a text file as completely written. A blank value disables both the
	 * completeness check and the trailer removal.
	 */
	protected String linhaFim;
	protected ORDEM_LEITURA ordemLeitura = null;
	protected boolean entregarRetorno;
	protected boolean organizarProcessados;
	protected boolean organizarRetornoCopia;
	protected boolean organizarRetorno;
	protected boolean excluirProcessadosAntigos;
	protected boolean excluirRetornocopiaAntigos;
	protected boolean excluirRetornoAntigos;
	protected int idadeMinimaExcluirProcessados;
	protected int idadeMinimaExcluirRetornocopia;
	protected int idadeMinimaExcluirRetorno;
	protected boolean recursivo;

	/**
	 * Map-based constructor. A null map counts as empty, so every setting takes its default.
	 * Folder defaults are joined to the working folder, but configured folders are used exactly as
	 * given. Folder entries must be File or String, and intervaloMs must be Long or String; any
	 * other type fails the cast with ClassCastException. The remaining settings go through
	 * toString, so any type whose text parses will do.
	 */
	public ProcessadorDiretorioEntradaSaidaDaemon(ProcessadorCallback callback, Map<PARAMETROS, Object> config) {
		this.stop = false;
		this.callback = callback;
		if (config == null) {
			config = new HashMap<PARAMETROS, Object>();
		}

		File dirTrabalho;
		{ // DIRETORIO_TRABALHO
			Object oDirTrabalho = config.get(PARAMETROS.DIRETORIO_TRABALHO);
			if (oDirTrabalho == null) {
				dirTrabalho = new File(PARAMETROS.DIRETORIO_TRABALHO.getValorDefault());
			} else {
				if (oDirTrabalho instanceof File) {
					dirTrabalho = (File) oDirTrabalho;
				} else {
					dirTrabalho = new File((String) oDirTrabalho);
				}
			}
		}
		{ // DIRETORIO_ENTRADA
			Object oDiretorioEntrada = config.get(PARAMETROS.DIRETORIO_ENTRADA);
			if (oDiretorioEntrada == null) {
				diretorioEntrada = new File(dirTrabalho, PARAMETROS.DIRETORIO_ENTRADA.getValorDefault());
			} else {
				if (oDiretorioEntrada instanceof File) {
					diretorioEntrada = (File) oDiretorioEntrada;
				} else {
					diretorioEntrada = new File((String) oDiretorioEntrada);
				}
			}
		}
		{ // diretorioSaida
			Object oDiretorioSaida = config.get(PARAMETROS.DIRETORIO_SAIDA);
			if (oDiretorioSaida == null) {
				diretorioSaida = new File(dirTrabalho, PARAMETROS.DIRETORIO_SAIDA.getValorDefault());
			} else {
				if (oDiretorioSaida instanceof File) {
					diretorioSaida = (File) oDiretorioSaida;
				} else {
					diretorioSaida = new File((String) oDiretorioSaida);
				}
			}

			// The copy folder is a sibling of diretorioSaida with "Copia" appended; for example,
			// /work/retorno gives /work/retornoCopia. If diretorioSaida has no parent, the copy
			// resolves against the current directory.
			this.diretorioSaidaCopia = new File(diretorioSaida.getParent(), diretorioSaida.getName().concat("Copia"));
		}
		{ // diretorioProcessados
			Object oDiretorioProcessados = config.get(PARAMETROS.DIRETORIO_PROCESSADOS);
			if (oDiretorioProcessados == null) {
				diretorioProcessados = new File(dirTrabalho, PARAMETROS.DIRETORIO_PROCESSADOS.getValorDefault());
			} else {

				if (oDiretorioProcessados instanceof File) {
					diretorioProcessados = (File) oDiretorioProcessados;
				} else {
					diretorioProcessados = new File((String) oDiretorioProcessados);
				}
			}
		}
		{ // diretorioErro
			Object oDiretorioErro = config.get(PARAMETROS.DIRETORIO_ERRO);
			if (oDiretorioErro == null) {
				diretorioErro = new File(dirTrabalho, PARAMETROS.DIRETORIO_ERRO.getValorDefault());
			} else {
				if (oDiretorioErro instanceof File) {
					diretorioErro = (File) oDiretorioErro;
				} else {
					diretorioErro = new File((String) oDiretorioErro);
				}
			}
		}
		{ // diretorioPendentes
			Object oDiretorioPendentes = config.get(PARAMETROS.DIRETORIO_PENDENTES);
			if (oDiretorioPendentes == null) {
				diretorioPendentes = new File(dirTrabalho, PARAMETROS.DIRETORIO_PENDENTES.getValorDefault());
			} else {
				if (oDiretorioPendentes instanceof File) {
					diretorioPendentes = (File) oDiretorioPendentes;
				} else {
					diretorioPendentes = new File((String) oDiretorioPendentes);
				}
			}
		}
		{ // diretorioTemp
			Object oDiretorioTemp = config.get(PARAMETROS.DIRETORIO_TEMP);
			if (oDiretorioTemp == null) {
				diretorioTemp = new File(dirTrabalho, PARAMETROS.DIRETORIO_TEMP.getValorDefault());
			} else {
				if (oDiretorioTemp instanceof File) {
					diretorioTemp = (File) oDiretorioTemp;
				} else {
					diretorioTemp = new File((String) oDiretorioTemp);
				}
			}
		}
		{ // intervaloMs
			Object oIntervalo = config.get(PARAMETROS.INTERVALO_MS);
			if (oIntervalo == null) {
				this.intervaloMs = Long.parseLong(PARAMETROS.INTERVALO_MS.getValorDefault());
			} else {
				if (oIntervalo instanceof Long) {
					intervaloMs = (Long) oIntervalo;
				} else {
					intervaloMs = Long.parseLong((String) oIntervalo);
				}
			}
		}
		{
			Object oRecursivo = config.get(PARAMETROS.RECURSIVO);
			if (oRecursivo == null) {
				// Boolean.valueOf gives true only for "true" in any letter case; any other text,
				// such as "yes" or "1", gives false.
				recursivo = Boolean.valueOf(PARAMETROS.RECURSIVO.getValorDefault());
			} else {
				if (oRecursivo instanceof Boolean) {
					recursivo = (Boolean) oRecursivo;
				} else {
					recursivo = Boolean.valueOf((String) oRecursivo);
				}
			}
		}
		{
			Object oCodificacao = config.get(PARAMETROS.CODIFICACAO);
			if (oCodificacao == null) {
				codificacao = PARAMETROS.CODIFICACAO.getValorDefault();
			} else {
				codificacao = oCodificacao.toString();
			}
		}
		{
			// Parsed from toString, so a Long, an Integer or numeric text all work. Text that is
			// not numeric throws NumberFormatException and ends construction.
			Object oTamanho = config.get(PARAMETROS.TAMANHO_MINIMO_BYTES);
			if (oTamanho == null) {
				this.tamanhoMinimo = Long.parseLong(PARAMETROS.TAMANHO_MINIMO_BYTES.getValorDefault());
			} else {
				this.tamanhoMinimo = Long.parseLong(oTamanho.toString());
			}
		}
		{
			// parseBoolean gives true only for "true" in any letter case. The map values are not
			// trimmed, so " true" gives false.
			Object oExcluir = config.get(PARAMETROS.EXCLUIR_PROCESSADOS);
			if (oExcluir == null) {
				this.excluirProcessados = Boolean.parseBoolean(PARAMETROS.EXCLUIR_PROCESSADOS.getValorDefault());
			} else {
				this.excluirProcessados = Boolean.parseBoolean(oExcluir.toString());
			}
		}
		{
			Object oExcluirSubdirsVazios = config.get(PARAMETROS.EXCLUIR_SUBDIRETORIOS_VAZIOS);
			if (oExcluirSubdirsVazios == null) {
				this.excluirSubdirsVazios = Boolean.parseBoolean(PARAMETROS.EXCLUIR_SUBDIRETORIOS_VAZIOS.getValorDefault());
			} else {
				this.excluirSubdirsVazios = Boolean.parseBoolean(oExcluirSubdirsVazios.toString());
			}
		}
		{
			Object oModoBinario = config.get(PARAMETROS.MODO_LEITURA_BINARIO);
			if (oModoBinario == null) {
				this.modoBinario = Boolean.parseBoolean(PARAMETROS.MODO_LEITURA_BINARIO.getValorDefault());
			} else {
				this.modoBinario = Boolean.parseBoolean(oModoBinario.toString());
			}
		}
		{
			Object oLinhaFim = config.get(PARAMETROS.CONTEUDO_LINHA_INDICADORA_FIM_ARQUIVO);
			// A blank String counts as absent and takes the default. Any other value is converted
			// with toString and trimmed, so the comparison with the file's last line ignores
			// surrounding spaces.
			if (oLinhaFim == null || (oLinhaFim instanceof String && StringUtils.isBlank((String) oLinhaFim))) {
				this.linhaFim = PARAMETROS.CONTEUDO_LINHA_INDICADORA_FIM_ARQUIVO.getValorDefault();
			} else {
				this.linhaFim = oLinhaFim.toString().trim();
			}
		}
		{
			Object oOrdemLeitura = config.get(PARAMETROS.ORDEM_LEITURA_ARQUIVOS);
			if (oOrdemLeitura == null || (oOrdemLeitura instanceof String && StringUtils.isBlank((String) oOrdemLeitura))) {
				// For example, "NOME" or " NOME " parses, but "nome" throws
				// IllegalArgumentException because valueOf is case-sensitive.
				this.ordemLeitura = ORDEM_LEITURA.valueOf(PARAMETROS.ORDEM_LEITURA_ARQUIVOS.getValorDefault());
			} else {
				this.ordemLeitura = ORDEM_LEITURA.valueOf(oOrdemLeitura.toString().trim());
			}
		}
		{
			Object oScanStrategy = config.get(PARAMETROS.SCAN_STRATEGY);
			// A blank name uses the default strategy; otherwise the trimmed text selects the
			// strategy that the factory builds.
			if (oScanStrategy == null || (oScanStrategy instanceof String && StringUtils.isBlank((String) oScanStrategy))) {
				this.strategyFactory = new PdesScanStrategyFactory(PARAMETROS.SCAN_STRATEGY.getValorDefault());
			} else {
				this.strategyFactory = new PdesScanStrategyFactory(oScanStrategy.toString().trim());
			}
		}
		{
			Object oEntregarRetorno = config.get(PARAMETROS.ENTREGAR_RETORNO);
			if (oEntregarRetorno == null) {
				this.entregarRetorno = Boolean.valueOf(PARAMETROS.ENTREGAR_RETORNO.getValorDefault());
			} else {
				this.entregarRetorno = Boolean.parseBoolean(oEntregarRetorno.toString());
			}
		}
		{
			Object oOrganizarProcessados = config.get(PARAMETROS.ORGANIZAR_PROCESSADOS);
			if (oOrganizarProcessados == null) {
				this.organizarProcessados = Boolean.valueOf(PARAMETROS.ORGANIZAR_PROCESSADOS.getValorDefault());
			} else {
				this.organizarProcessados = Boolean.parseBoolean(oOrganizarProcessados.toString());
			}
		}
		{
			Object oOrganizarRetornocopia = config.get(PARAMETROS.ORGANIZAR_RETORNOCOPIA);
			if (oOrganizarRetornocopia == null) {
				this.organizarRetornoCopia = Boolean.valueOf(PARAMETROS.ORGANIZAR_RETORNOCOPIA.getValorDefault());
			} else {
				this.organizarRetornoCopia = Boolean.parseBoolean(oOrganizarRetornocopia.toString());
			}
		}
		{
			Object oOrganizarRetorno = config.get(PARAMETROS.ORGANIZAR_RETORNO);
			if (oOrganizarRetorno == null) {
				this.organizarRetorno = Boolean.valueOf(PARAMETROS.ORGANIZAR_RETORNO.getValorDefault());
			} else {
				this.organizarRetorno = Boolean.parseBoolean(oOrganizarRetorno.toString());
			}
		}
		{
			Object oExcluirProcessadosAntigo = config.get(PARAMETROS.EXCLUIR_PROCESSADOS_ANTIGOS);
			if (oExcluirProcessadosAntigo == null) {
				this.excluirProcessadosAntigos = Boolean.valueOf(PARAMETROS.EXCLUIR_PROCESSADOS_ANTIGOS.getValorDefault());
			} else {
				this.excluirProcessadosAntigos = Boolean.parseBoolean(oExcluirProcessadosAntigo.toString());
			}
		}
		{
			Object oExcluirRetornocopiaAntigo = config.get(PARAMETROS.EXCLUIR_RETORNOCOPIA_ANTIGOS);
			if (oExcluirRetornocopiaAntigo == null) {
				this.excluirRetornocopiaAntigos = Boolean.valueOf(PARAMETROS.EXCLUIR_RETORNOCOPIA_ANTIGOS.getValorDefault());
			} else {
				this.excluirRetornocopiaAntigos = Boolean.parseBoolean(oExcluirRetornocopiaAntigo.toString());
			}
		}
		{
			Object oExcluirRetornosAntigos = config.get(PARAMETROS.EXCLUIR_RETORNO_ANTIGOS);
			if (oExcluirRetornosAntigos == null) {
				this.excluirRetornoAntigos = Boolean.valueOf(PARAMETROS.EXCLUIR_RETORNO_ANTIGOS.getValorDefault());
			} else {
				this.excluirRetornoAntigos = Boolean.parseBoolean(oExcluirRetornosAntigos.toString());
			}
		}
		{
			Object oIdadeMinimaExcluirProcessados = config.get(PARAMETROS.TEMPO_PARA_EXCLUIR_PROCESSADOS);
			if (oIdadeMinimaExcluirProcessados == null) {
				this.idadeMinimaExcluirProcessados = Integer.valueOf(PARAMETROS.TEMPO_PARA_EXCLUIR_PROCESSADOS.getValorDefault());
			} else {
				this.idadeMinimaExcluirProcessados = Integer.parseInt(oIdadeMinimaExcluirProcessados.toString());
			}
		}
		{
			Object oIdadeMinimaExcluirRetornocopia = config.get(PARAMETROS.TEMPO_PARA_EXCLUIR_RETORNOCOPIA);
			if (oIdadeMinimaExcluirRetornocopia == null) {
				this.idadeMinimaExcluirRetornocopia = Integer.valueOf(PARAMETROS.TEMPO_PARA_EXCLUIR_RETORNOCOPIA.getValorDefault());
			} else {
				this.idadeMinimaExcluirRetornocopia = Integer.parseInt(oIdadeMinimaExcluirRetornocopia.toString());
			}
		}
		{
			Object oIdadeMinimaExcluirRetorno = config.get(PARAMETROS.TEMPO_PARA_EXCLUIR_RETORNO);
			if (oIdadeMinimaExcluirRetorno == null) {
				this.idadeMinimaExcluirRetorno = Integer.valueOf(PARAMETROS.TEMPO_PARA_EXCLUIR_RETORNO.getValorDefault());
			} else {
				this.idadeMinimaExcluirRetorno = Integer.parseInt(oIdadeMinimaExcluirRetorno.toString());
			}
		}
		// Creates every folder before any scan or move runs. An IOException is wrapped unchecked,
		// so construction fails instead of producing a daemon with missing folders.
		try {
			Arquivo.garantirExistencia(diretorioEntrada, true);
			Arquivo.garantirExistencia(diretorioPendentes, true);
			Arquivo.garantirExistencia(diretorioErro, true);
			Arquivo.garantirExistencia(diretorioSaida, true);
			Arquivo.garantirExistencia(diretorioSaidaCopia, true);
			Arquivo.garantirExistencia(diretorioProcessados, true);
			Arquivo.garantirExistencia(diretorioTemp, true);
		} catch (IOException e) {
			throw new RuntimeException("Erro inesperado: " + e.getMessage(), e);
		}
	}

	/**
	 * Config-based constructor, resolving the same settings by property name. A null config is
	 * replaced by DummyConfig. It differs from the map form in three ways: the copy folder is
	 * always retornoCopia under the working folder; ORGANIZAR_RETORNO, EXCLUIR_RETORNO_ANTIGOS and
	 * TEMPO_PARA_EXCLUIR_RETORNO are not read, so these stay false, false and 0; and the three
	 * boolean flags near the middle are trimmed before parsing.
	 */
	public ProcessadorDiretorioEntradaSaidaDaemon(ProcessadorCallback callback, Config config) {
		if (config == null) {
			log.debug("nao encontrei arquivo config especificado. Utilzarei os valores padroes para os parametros.");
			config = new DummyConfig();
		}
		this.stop = false;
		this.callback = callback;

		File dirTrabalho;
		{ // DIRETORIO_TRABALHO
			String oDirTrabalho = config.getProperty("DIRETORIO_TRABALHO");
			if (oDirTrabalho != null) {
				dirTrabalho = new File(oDirTrabalho);
			} else {
				dirTrabalho = new File(PARAMETROS.DIRETORIO_TRABALHO.getValorDefault());
			}
		}
		{ // DIRETORIO_ENTRADA
			String oDiretorioEntrada = config.getProperty("DIRETORIO_ENTRADA");
			if (oDiretorioEntrada == null) {
				diretorioEntrada = new File(dirTrabalho, PARAMETROS.DIRETORIO_ENTRADA.getValorDefault());
			} else {
				diretorioEntrada = new File(config.getProperty("DIRETORIO_ENTRADA"));
			}
		}
		{ // diretorioSaida
			String oDiretorioSaida = config.getProperty("DIRETORIO_SAIDA");
			if (oDiretorioSaida == null) {
				diretorioSaida = new File(dirTrabalho, PARAMETROS.DIRETORIO_SAIDA.getValorDefault());
			} else {
				diretorioSaida = new File(config.getProperty("DIRETORIO_SAIDA"));
			}

			// Fixed under dirTrabalho whatever DIRETORIO_SAIDA says, so return and copy can sit in
			// unrelated places.
			this.diretorioSaidaCopia = new File(dirTrabalho, "retornoCopia");
		}
		{ // diretorioProcessados
			String oDiretorioProcessados = config.getProperty("DIRETORIO_PROCESSADOS");
			if (oDiretorioProcessados == null) {
				diretorioProcessados = new File(dirTrabalho, PARAMETROS.DIRETORIO_PROCESSADOS.getValorDefault());
			} else {
				diretorioProcessados = new File(config.getProperty("DIRETORIO_PROCESSADOS"));
			}
		}
		{ // diretorioErro
			String oDiretorioErro = config.getProperty("DIRETORIO_ERRO");
			if (oDiretorioErro == null) {
				diretorioErro = new File(dirTrabalho, PARAMETROS.DIRETORIO_ERRO.getValorDefault());
			} else {
				diretorioErro = new File(config.getProperty("DIRETORIO_ERRO"));
			}
		}
		{ // diretorioPendentes
			String oDiretorioPendentes = config.getProperty("DIRETORIO_PENDENTES");
			if (oDiretorioPendentes == null) {
				diretorioPendentes = new File(dirTrabalho, PARAMETROS.DIRETORIO_PENDENTES.getValorDefault());
			} else {
				diretorioPendentes = new File(config.getProperty("DIRETORIO_PENDENTES"));
			}
		}
		{ // diretorioTemp
			String oDiretorioTemp = config.getProperty("DIRETORIO_TEMP");
			if (oDiretorioTemp == null) {
				diretorioTemp = new File(dirTrabalho, PARAMETROS.DIRETORIO_TEMP.getValorDefault());
			} else {
				diretorioTemp = new File(config.getProperty("DIRETORIO_TEMP"));
			}
		}
		{ // intervaloMs
			String oIntervalo = config.getProperty("INTERVALO_MS");
			if (oIntervalo == null) {
				this.intervaloMs = Long.parseLong(PARAMETROS.INTERVALO_MS.getValorDefault());
			} else {
				// Text that is not numeric throws NumberFormatException and aborts construction,
				// and the folders are not created.
				this.intervaloMs = Long.parseLong(config.getProperty("INTERVALO_MS"));
			}
		}
		{
			String oRecursivo = config.getProperty("RECURSIVO");
			if (oRecursivo == null) {
				recursivo = Boolean.valueOf(PARAMETROS.RECURSIVO.getValorDefault());
			} else {
				recursivo = Boolean.valueOf(config.getProperty("RECURSIVO"));
			}
		}
		{
			String oCodificacao = config.getProperty("CODIFICACAO");
			if (oCodificacao == null) {
				this.codificacao = PARAMETROS.CODIFICACAO.getValorDefault();
			} else {
				this.codificacao = config.getProperty("CODIFICACAO");
			}
		}
		{
			String oTamanho = config.getProperty("TAMANHO_MINIMO_BYTES");
			if (oTamanho == null) {
				this.tamanhoMinimo = Long.parseLong(PARAMETROS.TAMANHO_MINIMO_BYTES.getValorDefault());
			} else {
				this.tamanhoMinimo = Long.parseLong(config.getProperty("TAMANHO_MINIMO_BYTES"));
			}
		}
		{
			String oExcluir = config.getProperty("EXCLUIR_PROCESSADOS");
			if (oExcluir == null) {
				this.excluirProcessados = Boolean.parseBoolean(PARAMETROS.EXCLUIR_PROCESSADOS.getValorDefault());
			} else {
				// Trimmed before parsing, so " true " gives true here, while the later
				// ENTREGAR_RETORNO and organizer flags are parsed untrimmed.
				this.excluirProcessados = Boolean.parseBoolean(oExcluir.trim());
			}
		}
		{
			String oExcluirSubdirsVazios = config.getProperty("EXCLUIR_SUBDIRETORIOS_VAZIOS");
			if (oExcluirSubdirsVazios == null) {
				this.excluirSubdirsVazios = Boolean.parseBoolean(PARAMETROS.EXCLUIR_SUBDIRETORIOS_VAZIOS.getValorDefault());
			} else {
				this.excluirSubdirsVazios = Boolean.parseBoolean(oExcluirSubdirsVazios.trim());
			}
		}
		{
			String oModoBinario = config.getProperty("MODO_LEITURA_BINARIO");
			if (oModoBinario == null) {
				this.modoBinario = Boolean.parseBoolean(PARAMETROS.MODO_LEITURA_BINARIO.getValorDefault());
			} else {
				this.modoBinario = Boolean.parseBoolean(oModoBinario.trim());
			}
		}

		{
			String oLinhaFim = config.getProperty("CONTEUDO_LINHA_INDICADORA_FIM_ARQUIVO");
			// isBlank covers null, empty and whitespace-only text, so all three fall back to the
			// default.
			if (StringUtils.isBlank(oLinhaFim)) {
				this.linhaFim = PARAMETROS.CONTEUDO_LINHA_INDICADORA_FIM_ARQUIVO.getValorDefault();
			} else {
				this.linhaFim = oLinhaFim.trim();
			}
		}
		{
			String oOrdemLeitura = config.getProperty("ORDEM_LEITURA_ARQUIVOS");
			if (StringUtils.isBlank(oOrdemLeitura)) {
				this.ordemLeitura = ORDEM_LEITURA.valueOf(PARAMETROS.ORDEM_LEITURA_ARQUIVOS.getValorDefault());
			} else {
				this.ordemLeitura = ORDEM_LEITURA.valueOf(oOrdemLeitura.trim());
			}
		}
		{
			String oScanStrategy = config.getProperty("SCAN_STRATEGY");
			if (StringUtils.isBlank(oScanStrategy)) {
				this.strategyFactory = new PdesScanStrategyFactory(PARAMETROS.SCAN_STRATEGY.getValorDefault());
			} else {
				this.strategyFactory = new PdesScanStrategyFactory(oScanStrategy.trim());
			}
		}
		{
			// Not trimmed before parseBoolean, so " true" yields false.
			Object oEntregarRetorno = config.getProperty("ENTREGAR_RETORNO");
			if (oEntregarRetorno == null) {
				this.entregarRetorno = Boolean.valueOf(PARAMETROS.ENTREGAR_RETORNO.getValorDefault());
			} else {
				this.entregarRetorno = Boolean.parseBoolean(oEntregarRetorno.toString());
			}
		}
		{
			Object oOrganizarProcessados = config.getProperty("ORGANIZAR_PROCESSADOS");
			if (oOrganizarProcessados == null) {
				this.organizarProcessados = Boolean.valueOf(PARAMETROS.ORGANIZAR_PROCESSADOS.getValorDefault());
			} else {
				this.organizarProcessados = Boolean.parseBoolean(oOrganizarProcessados.toString());
			}
		}
		{
			Object oOrganizarRetornocopia = config.getProperty("ORGANIZAR_RETORNOCOPIA");
			if (oOrganizarRetornocopia == null) {
				this.organizarRetornoCopia = Boolean.valueOf(PARAMETROS.ORGANIZAR_RETORNOCOPIA.getValorDefault());
			} else {
				this.organizarRetornoCopia = Boolean.parseBoolean(oOrganizarRetornocopia.toString());
			}
		}
		{
			Object oExcluirProcessadosAntigo = config.getProperty("EXCLUIR_PROCESSADOS_ANTIGOS");
			if (oExcluirProcessadosAntigo == null) {
				this.excluirProcessadosAntigos = Boolean.valueOf(PARAMETROS.EXCLUIR_PROCESSADOS_ANTIGOS.getValorDefault());
			} else {
				this.excluirProcessadosAntigos = Boolean.parseBoolean(oExcluirProcessadosAntigo.toString());
			}
		}
		{
			Object oExcluirRetornocopiaAntigo = config.getProperty("EXCLUIR_RETORNOCOPIA_ANTIGOS");
			if (oExcluirRetornocopiaAntigo == null) {
				this.excluirRetornocopiaAntigos = Boolean.valueOf(PARAMETROS.EXCLUIR_RETORNOCOPIA_ANTIGOS.getValorDefault());
			} else {
				this.excluirRetornocopiaAntigos = Boolean.parseBoolean(oExcluirRetornocopiaAntigo.toString());
			}
		}
		{
			// Text that is not an integer throws NumberFormatException here and ends construction.
			Object oIdadeMinimaExcluirProcessados = config.getProperty("TEMPO_PARA_EXCLUIR_PROCESSADOS");
			if (oIdadeMinimaExcluirProcessados == null) {
				this.idadeMinimaExcluirProcessados = Integer.valueOf(PARAMETROS.TEMPO_PARA_EXCLUIR_PROCESSADOS.getValorDefault());
			} else {
				this.idadeMinimaExcluirProcessados = Integer.parseInt(oIdadeMinimaExcluirProcessados.toString());
			}
		}
		{
			Object oIdadeMinimaExcluirRetornocopia = config.getProperty("TEMPO_PARA_EXCLUIR_RETORNOCOPIA");
			if (oIdadeMinimaExcluirRetornocopia == null) {
				this.idadeMinimaExcluirRetornocopia = Integer.valueOf(PARAMETROS.TEMPO_PARA_EXCLUIR_RETORNOCOPIA.getValorDefault());
			} else {
				this.idadeMinimaExcluirRetornocopia = Integer.parseInt(oIdadeMinimaExcluirRetornocopia.toString());
			}
		}
		try {
			Arquivo.garantirExistencia(diretorioEntrada, true);
			Arquivo.garantirExistencia(diretorioPendentes, true);
			Arquivo.garantirExistencia(diretorioErro, true);
			Arquivo.garantirExistencia(diretorioSaida, true);
			Arquivo.garantirExistencia(diretorioSaidaCopia, true);
			Arquivo.garantirExistencia(diretorioProcessados, true);
			Arquivo.garantirExistencia(diretorioTemp, true);
		} catch (IOException e) {
			throw new RuntimeException("Erro inesperado: " + e.getMessage(), e);
		}
	}

	/**
	 * Rebuilds the last nivel parent folder names of arqOrigem, outermost first, under
	 * dirBaseDestino. Example: /in/a/b/x.txt with nivel 2 gives "b/" at i=0 and "a/b/" at i=1, so
	 * the result is dirBaseDestino/a/b. nivel 0 leaves subdir empty, which gives dirBaseDestino
	 * itself. nivel must not exceed the file's folder depth, or faux becomes null and the loop
	 * throws NullPointerException.
	 */
	private static File determinarDiretorioDestino(File dirBaseDestino, File arqOrigem, int nivel) {
		String subdir = "";
		File faux = arqOrigem.getParentFile();
		for (int i = 0; i < nivel; i++) {
			subdir = faux.getName() + File.separatorChar + subdir;
			faux = faux.getParentFile();
		}
		return new File(dirBaseDestino, subdir);
	}

	/**
	 * Claims f atomically under the set's lock. It returns false when another thread already holds
	 * the path or f is no longer a regular file. Otherwise it records the absolute path and
	 * returns true. Every true result must be paired with processamentoTerminado on the same path,
	 * or that path stays blocked for all instances.
	 */
	private boolean isDisponivelAinda(File f) {
		synchronized (executionSet) {
			if (executionSet.contains(f.getAbsolutePath())) {
				log.debug("Arquivo processado por outra thread: " + f.getName());
				return false;
			} else if (!f.isFile()) {
				log.info("Arquivo nao existe ou nao pode ser lido: " + f.getAbsolutePath());
				return false;
			} else {
				log.debug(String.format("%s pegou %s", Thread.currentThread().getName(), f.getName()));
				executionSet.add(f.getAbsolutePath());
				return true;
			}
		}
	}

	/**
	 * Releases a claim by absolute path. Removing a path that was never claimed changes nothing.
	 */
	private void processamentoTerminado(File f) {
		synchronized (executionSet) {
			executionSet.remove(f.getAbsolutePath());
		}
	}

	/**
	 * The order matters. Housekeeping threads start first, and the pending phase must finish
	 * before the entrada loop begins, so files already sitting in diretorioPendentes are handled
	 * before new input is taken. The last call returns only after stop() or an interrupt.
	 */
	public void run() {
		initOrganizarProcessados();
		initOrganizarRetornocopia();
		// The retorno organizer and cleaner are guarded here because their methods act
		// unconditionally, unlike the other two, which check their own flag.
		if (organizarRetorno) {
			initOrganizarRetorno();
		}
		excluirProcessadosAntigos();
		excluirRetornocopiaAntigos();
		if (excluirRetornoAntigos) {
			excluirRetornosAntigos();
		}
		varrerDiretorioPendenteEnquantoHouverArquivosProcessados();
		iniciarVarreduraInfinitaPastaEntrada();
	}

	private void initOrganizarProcessados() {
		if (organizarProcessados) {
			String processadosPath = diretorioProcessados.getAbsolutePath();
			log.info("Iniciando mecanismo de organizacao da pasta de processados em " + processadosPath);
			Diretorio processados = this.getDiretorio(processadosPath);
			// Non-daemon threads keep the JVM alive while they run, even after this daemon's loop
			// has ended.
			Thread t = new Thread(new MoveFiles(processados), "OrganizadorProcessados");
			t.setDaemon(false);
			t.start();
		}
	}

	private void initOrganizarRetornocopia() {
		if (organizarRetornoCopia) {
			String retornoCopiaPath = diretorioSaidaCopia.getAbsolutePath();
			log.info("Iniciando mecanismo de organizacao da pasta de retornoCopia em " + retornoCopiaPath);
			Diretorio retornoCopia = this.getDiretorio(retornoCopiaPath);
			Thread t = new Thread(new MoveFiles(retornoCopia), "OrganizadorRetornocopia");
			t.setDaemon(false);
			t.start();
		}
	}

	/**
	 * Starts the organizer with no flag check of its own; run() calls it only when
	 * organizarRetorno is set.
	 */
	protected void initOrganizarRetorno() {
		String retornoPath = diretorioSaida.getAbsolutePath();
		log.info("Iniciando mecanismo de organizacao da pasta de retorno em " + retornoPath);
		Diretorio retorno = this.getDiretorio(retornoPath);
		Thread t = new Thread(new MoveFiles(retorno), "OrganizadorRetorno");
		t.setDaemon(false);
		t.start();
	}

	private void excluirProcessadosAntigos() {
		if (excluirProcessadosAntigos) {
			String processadosPath = diretorioProcessados.getAbsolutePath();
			log.info("Iniciando mecanismo de exclusão da pasta de processados em " + processadosPath);
			// The configured minimum age for processed files is passed through as the Diretorio's
			// idadeMinima.
			Diretorio processados = this.getDiretorio(processadosPath, idadeMinimaExcluirProcessados);
			Thread t = new Thread(new RemoveFiles(processados), "ExclusorProcessados");
			t.setDaemon(false);
			t.start();
		}
	}

	private void excluirRetornocopiaAntigos() {
		if (excluirRetornocopiaAntigos) {
			String retornoCopiaPath = diretorioSaidaCopia.getAbsolutePath();
			log.info("Iniciando mecanismo de exclusão da pasta de retornoCopia em " + retornoCopiaPath);
			Diretorio retornoCopia = this.getDiretorio(retornoCopiaPath, idadeMinimaExcluirRetornocopia);
			Thread t = new Thread(new RemoveFiles(retornoCopia), "ExclusorRetornoCopia");
			t.setDaemon(false);
			t.start();
		}
	}

	/**
	 * Acts unconditionally; run() calls it only when excluirRetornoAntigos is set.
	 */
	protected void excluirRetornosAntigos() {
		log.info("Integração HTTP/SOCKET ou DLL ATIVA");
		String retornoPath = diretorioSaida.getAbsolutePath();
		log.info("Iniciando mecanismo de exclusão da pasta de retorno em " + retornoPath);
		Diretorio retorno = this.getDiretorio(retornoPath, idadeMinimaExcluirRetorno);
		Thread t = new Thread(new RemoveFiles(retorno), "ExclusorPastaRetorno");
		t.setDaemon(false);
		t.start();
	}

	private Diretorio getDiretorio(String pathDiretorio) {

		// Organizer threads use an idadeMinima of 1, while cleaner threads use the configured
		// ages.
		return getDiretorio(pathDiretorio, 1);

	}

	private Diretorio getDiretorio(String pathDiretorio, Integer idadeMinima) {

		// Every housekeeping thread shares this builder setup, including the monitor interval of
		// 3600L and the library's default filename pattern. Only the path and idadeMinima vary.
		return new DiretorioBuilder().origem(pathDiretorio).idadeMinima(idadeMinima).intervaloMonitoramento(3600L)
				.formatoArquivo(MoveFilesUtil.REGEX_PADRAO).recursivo().apagarSubPasta().naoMonitorarPastaVazia().build();

	}

	/**
	 * Runs one pass and returns how many files it handled. In pending mode, each file is processed
	 * in place and counted only if it is gone afterwards. In entrada mode, a file must pass the
	 * size and trailer checks and be claimed. It is then moved into diretorioPendentes, keeping
	 * its nivel folders, released, and processed at its new path. A failed move ends the pass
	 * early with the count so far.
	 */
	private int varrerDiretorioUsingStrategy(boolean scanDiretorioPendentes) {

		// A strategy is obtained for each pass, bound to this daemon, and then pointed at the
		// folder for the current phase.
		PdesScanStrategy strategy = strategyFactory.newInstance(this);

		{
			long start = System.currentTimeMillis();
			strategy.newScan(scanDiretorioPendentes ? diretorioPendentes : diretorioEntrada);
			log.debug(String.format("%s.newScan() duration (ms): %s", strategy.getClass().getSimpleName(), System.currentTimeMillis()-start));
		}

		int count = 0;

		for (Pair<File, Integer> filePair : strategy) {
			File file = filePair.getLeft();
			int nivel = filePair.getRight();
			// Skips entries that are gone, are not regular files, are unreadable, or are too
			// small. For example, with tamanhoMinimo 10, a 9-byte file is skipped and a 10-byte
			// file passes. lastIgnored reports each skip to the strategy.
			if (!file.isFile() || !file.canRead() || file.length() < tamanhoMinimo) {
				strategy.lastIgnored();
				continue;
			}

			if (!scanDiretorioPendentes) {
				// Applies only to new input in text mode with a trailer configured. The last
				// non-blank line, trimmed, must equal linhaFim, otherwise the file is treated as
				// still being written and retried on a later pass. Pending files are not checked
				// again here.
				if (!modoBinario && StringUtils.isNotBlank(linhaFim)) {
					String content = Arquivo.getConteudos(file, codificacao);

					// Unlike the other skips, blank content does not call lastIgnored before
					// continuing.
					if (StringUtils.isBlank(content)) {
						log.info("Conteudo nao identificado no arquivo. Ignorando...");
						continue;
					}

					String ultimaLinhaNaoVazia = Texto.getUltimaLinhaNaoVazia(content);

					if (StringUtils.isNotBlank(ultimaLinhaNaoVazia)) {
						String ultimaLinha = ultimaLinhaNaoVazia.trim();
						if (!linhaFim.equals(ultimaLinha)) {
							// Arquivo nao terminou de ser salvo (ou
							// o conteudo nao eh valido)
							strategy.lastIgnored();
							continue;
						}
					}
				}
			}

			// The claim comes after the checks, so a file that fails them is never claimed and
			// needs no release.
			if (!isDisponivelAinda(file)) {
				strategy.lastIgnored();
				continue;
			}

			if (scanDiretorioPendentes) {
				// The claim was already taken just above, so processar is told not to claim again.
				// The explicit release that follows pairs with that claim.
				processar(file, nivel, false);
				this.processamentoTerminado(file);
				// A file left in pendentes (its processing delayed) is not counted, so the pending
				// phase ends.
				if (file.exists()) {
					continue;
				}
			} else {
				File f;
				try {
					// Moving to pendentes before processing means a file whose processing does not
					// finish stays in diretorioPendentes, where the pending phase rescans it.
					f = this.mover(file, determinarDiretorioDestino(diretorioPendentes, file, nivel));
				} catch (IOException e) {
					log.error("Erro ao mover para diretorio de pendentes: " + e.getMessage());
					log.error("Liberando documento: " + file.getName() + " para nova tentativa de processamento.");
					// The claim is released before the early return, so the same file can be
					// picked up on a later pass.
					this.processamentoTerminado(file);
					return count;
				}
				// Releases the claim on the entrada path. processar then claims the moved path
				// itself, because checarDisponibilidade is true.
				this.processamentoTerminado(file);
				if (f != null) {
					processar(f, nivel, true);
				}
			}
			// The count drives both loops: the pending phase rescans while it is above zero, and
			// the entrada loop skips its sleep when it is above zero.
			count++;
		}

		strategy.newScan(diretorioPendentes);

		return count;
	}

	/**
	 * Reads f (nothing in binary mode), strips the trailer, drops invalid control characters and
	 * calls the callback. When entregarRetorno is set, it writes each non-null return. Finally it
	 * moves f to diretorioProcessados or deletes it. AtrasarProcessamentoException only logs a
	 * warning, so f stays where it is. Any other exception moves f to diretorioErro and writes its
	 * stack trace. The claim is released at the end.
	 */
	private void processar(File f, int nivel, boolean checarDisponibilidade) {
		if ((checarDisponibilidade) && !(this.isDisponivelAinda(f)))
			return;

		try {
			// In binary mode the callback receives a null string and must read the file itself
			// through f.
			String input = (modoBinario) ? null : Arquivo.getConteudos(f, codificacao);

			// Checar novamente pela linha de indicacao de fim
			// de arquivo
			if (!modoBinario && StringUtils.isNotBlank(linhaFim)) {
				int i;
				// Cuts at the last occurrence, dropping the trailer and anything after it.
				// Example: "abc\nFIM" with linhaFim "FIM" gives i=4 and leaves "abc\n". A trailer
				// at index 0 is not removed, because the test is > 0.
				if ((i = input.lastIndexOf(linhaFim)) > 0) {
					log.debug("Removendo indicador de fim de arquivo: " + linhaFim);
					input = input.substring(0, i);
				}
			}

			try {

				input = removeCaracteresInvalidos(input);

				// The callback sees the cleaned text, the file at its current location, usually in
				// diretorioPendentes, and the nivel depth from the scan.
				Collection<RetornoProcessamento> collection = callback.processar(input, f, nivel);

				if ((collection != null) && (!collection.isEmpty())) {
					if (entregarRetorno) {
						for (RetornoProcessamento retorno : collection) {

							if (retorno != null) {
								String resp = retorno.getStrRetorno();
								// Each return is written to diretorioTemp first and only then
								// moved under the source file's nivel folders, so it appears in
								// diretorioSaida already complete. The
								// copy in diretorioSaidaCopia is written directly and sits flat,
								// without nivel subfolders.
								File output = new File(diretorioTemp, retorno.getNomeArquivo());
								Arquivo.salvarArquivo(output, resp);
								Arquivo.salvarArquivo(new File(diretorioSaidaCopia, retorno.getNomeArquivo()), resp);
								mover(output, determinarDiretorioDestino(diretorioSaida, f, nivel));
							}

						}
					}
				}

				// Processed files keep their nivel folders under diretorioProcessados. When
				// deletion is configured and fails, only a warning is logged and the file remains
				// where it is.
				if (!excluirProcessados) {
					mover(f, determinarDiretorioDestino(diretorioProcessados, f, nivel));
				} else if (!f.delete()) {
					log.warn("Nao consegui apagar o arquivo: " + f.getAbsolutePath());
				}
			} catch (AtrasarProcessamentoException e) {
				log.warn("Ocorreu um erro ao processar retorno", e);
			}
		} catch (Exception e) {
			log.error(e.getClass().getName() + ": " + e.getMessage(), e);
			// If f has already vanished, only the stack-trace file is written.
			if (f.exists()) {
				try {
					// If this move fails, the method returns here, skipping both the trace file
					// and the release at the end.
					mover(f, determinarDiretorioDestino(diretorioErro, f, nivel));
				} catch (IOException e1) {
					log.error("Erro ao mover para diretorio de erro: " + e1.getMessage(), e1);
					return;
				}
			}
			// The trace file sits at the top of diretorioErro, not under the nivel folders. It is
			// named from the original name; for example, x.txt gives x.txt.stackTrace.txt, even
			// when mover renamed the moved file.
			File fErro = new File(diretorioErro, f.getName() + ".stackTrace.txt");
			try {
				Arquivo.garantirExistencia(fErro);
				try (PrintStream ps = new PrintStream(fErro)) {
					e.printStackTrace(ps);
				}

			} catch (IOException e1) {
				log.error("Erro inesperado: " + e.getMessage(), e);
				if (fErro.exists())
					fErro.delete();
			}
		}
		this.processamentoTerminado(f);
	}

	private String removeCaracteresInvalidos(String input) {
		return StringMethodsUtils.removeInvalidC0ControlCharacters(input);
	}

	/**
	 * Moves f into dirDest and returns the new location. It creates dirDest, finds a target name,
	 * tries renameTo, and falls back to copy-then-delete. A failure to create dirDest is rethrown
	 * unchecked, so callers catching only IOException do not see it.
	 */
	private File mover(File f, File dirDest) throws IOException {

		try {
			Arquivo.garantirExistencia(dirDest, true);
		} catch (IOException e) {
			throw new RuntimeException("Erro inesperado: " + e.getMessage(), e);
		}
		String nome = f.getName();
		File newFile = new File(dirDest, nome);
		// Each attempt inserts -i before the last dot of the original name; for example,
		// report.txt becomes report-1.txt, then report-2.txt, and README becomes README-1. A name
		// counts as taken only when the existing file is longer than tamanhoMinimo, so a small
		// existing file's name is reused. The search stops at report-99.txt, and that name is used
		// whether free or not.
		for (int i = 1; newFile.exists() && i < 100 && newFile.length() > tamanhoMinimo; i++) {
			int lastDot = nome.lastIndexOf('.');
			StringBuilder sb = new StringBuilder(nome.length() + 3);
			if (lastDot >= 0) {
				sb.append(nome.substring(0, lastDot)).append('-').append(i).append(nome.substring(lastDot));
			} else {
				sb.append(nome).append('-').append(i);
			}
			newFile = new File(dirDest, sb.toString());
		}
		log.debug(String.format("Movendo de '%s' para '%s'", f.getAbsolutePath(), newFile.getAbsolutePath()));
		// renameTo can fail, for example across file systems. The fallback copies the bytes, and
		// if the copy fails it removes the partial target and rethrows. If the source cannot be
		// deleted after a good copy, only a warning is logged, and the file exists in both places.
		if (!f.renameTo(newFile)) {
			log.error(String.format("Nao consegui mover %s para %s. Vou fazer copia e apagar o original.", f.getAbsolutePath(),
					newFile.getAbsolutePath()));

			log.error("Tentando excluir arquivo " + newFile.getAbsolutePath());
			try {
				Arquivo.copiarArquivoBinario(f, newFile);
			} catch (IOException ex) {
				log.debug("Tentando excluir arquivo criado para nao ficar lixos " + newFile.getAbsolutePath());
				if (newFile.exists() && !newFile.delete()) {
					log.warn("Arquivo nao pode ser excluido " + newFile.getAbsolutePath());
				} else {
					log.warn("Arquivo nao existe ou nao pode ser excluido");
				}

				throw ex;
			}

			log.info("Arquivo da pasta de entrada copiado com sucesso");

			if (f.exists() && !f.delete()) {
				log.warn("Nao foi possivel excluir arquivo da pasta de entrada " + f.getAbsolutePath());
			} else {
				log.warn("Arquivo excluido da pasta de entrada");
			}
		}
		return newFile;
	}

	/**
	 * The loop checks the flag only between passes, so a running pass and its sleep, up to
	 * intervaloMs, finish first.
	 */
	public void stop() {
		this.stop = true;
	}

	public long getIntervaloMs() {
		return intervaloMs;
	}

	public synchronized File getDiretorioEntrada() {
		return diretorioEntrada;
	}

	/**
	 * The folder is created before the field changes, so a failed creation leaves the previous
	 * entrada folder in use.
	 */
	public synchronized void setDiretorioEntrada(File diretorioEntrada) throws IOException {
		Arquivo.garantirExistencia(diretorioEntrada, true);
		this.diretorioEntrada = diretorioEntrada;
	}

	public synchronized File getDiretorioSaida() {
		return diretorioSaida;
	}

	/**
	 * Same order as the entrada setter: create first, then swap.
	 */
	public synchronized void setDiretorioSaida(File diretorioSaida) throws IOException {
		Arquivo.garantirExistencia(diretorioSaida, true);
		this.diretorioSaida = diretorioSaida;
	}

	public File getDiretorioPendentes() {
		return diretorioPendentes;
	}

	public File getDiretorioErro() {
		return diretorioErro;
	}

	public File getDiretorioTemp() {
		return diretorioTemp;
	}

	public File getDiretorioProcessados() {
		return diretorioProcessados;
	}

	public File getDiretorioSaidaCopia() {
		return diretorioSaidaCopia;
	}

	public String getCodificacao() {
		return codificacao;
	}

	public ProcessadorCallback getCallback() {
		return callback;
	}

	public long getTamanhoMinimo() {
		return tamanhoMinimo;
	}

	public boolean isExcluirProcessados() {
		return excluirProcessados;
	}

	public boolean isExcluirSubdirsVazios() {
		return excluirSubdirsVazios;
	}

	public boolean isModoBinario() {
		return modoBinario;
	}

	public String getLinhaFim() {
		return linhaFim;
	}

	public ORDEM_LEITURA getOrdemLeitura() {
		return ordemLeitura;
	}

	public boolean isRecursivo() {
		return recursivo;
	}

	/**
	 * Empties all seven folders but keeps the folders themselves. The first failure throws and
	 * leaves the remaining folders untouched.
	 */
	public void cleanAllFolders() throws IOException {
		FileUtils.cleanDirectory(diretorioEntrada);
		FileUtils.cleanDirectory(diretorioErro);
		FileUtils.cleanDirectory(diretorioPendentes);
		FileUtils.cleanDirectory(diretorioProcessados);
		FileUtils.cleanDirectory(diretorioSaida);
		FileUtils.cleanDirectory(diretorioSaidaCopia);
		FileUtils.cleanDirectory(diretorioTemp);
	}

	/**
	 * Second phase. The loop sleeps only after a pass that handled no file, and only for the rest
	 * of intervaloMs measured from the pass start. Example: with 5000 ms, a 1200 ms pass sleeps
	 * 3800 ms, and a 6000 ms pass does not sleep. A pass that handled files starts the next one
	 * immediately.
	 */
	protected void iniciarVarreduraInfinitaPastaEntrada() {
		log.info("Iniciando varredura \"infinita\" da pasta de entrada (2 fase)");
		// The loop ends through stop() or when the thread is interrupted while it sleeps.
		while (!stop) {
			long startTime = System.currentTimeMillis();
			log.debug("varrendo diretorio de entrada - inicio");
			int count = varrerDiretorioUsingStrategy(false);
			log.debug(String.format("varrendo diretorio de entrada - fim (%d) arquivos processados", count));
			if (count == 0) {
				long waitTime = intervaloMs - System.currentTimeMillis() + startTime;
				if (waitTime > 0) {
					try {
						Thread.sleep(waitTime);
					} catch (InterruptedException e) {
						log.error("Erro inesperado (thread interrompida): " + e.getMessage(), e);
						// Restores the interrupt flag for callers that check it and ends the loop.
						Thread.currentThread().interrupt();
						break;
					}
				}
			}
		}
	}

	/**
	 * First phase. It rescans diretorioPendentes while each pass handles at least one file and the
	 * static flag is still false. Files left in place by a delay are not counted, so a pass that
	 * meets only such files ends the phase.
	 */
	protected void varrerDiretorioPendenteEnquantoHouverArquivosProcessados() {
		int count;
		log.info("Iniciando varredura do diretorio de pendentes (1 fase)");
		if (!algumaTerminouVarreduraInicialPendentes) {
			// Because of short-circuit evaluation, no further pass runs once the static flag turns
			// true.
			while (!algumaTerminouVarreduraInicialPendentes && (count = this.varrerDiretorioUsingStrategy(true)) > 0) {
				log.info(count + " arquivos pendentes processados. Varrendo novamente diretorio de pendentes.");
			}
			log.info("Fim do processamento de arquivos pendentes.");
		} else {
			log.info("Nem vou processar as pendentes porque outra thread ja terminou.");
		}
	}

}
