package gov.lorverix.util.pdes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.zenmeren.util.Arquivo;
import br.com.zenmeren.util.config.ConfigPool;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class ProcessadorDiretorioEntradaSaidaDaemonTest {

	@TempDir
	Path tmp;

	private ProcessadorDiretorioEntradaSaidaDaemon pdes;

	private final Callback callback = new Callback();

	/** Answers each file with one return, or throws when told to. */
	static class Callback implements ProcessadorCallback {
		final List<String> nomes = Collections.synchronizedList(new ArrayList<>());
		final List<String> conteudos = Collections.synchronizedList(new ArrayList<>());
		volatile boolean falhar;
		volatile boolean atrasar;

		@Override
		public boolean accept(File pathname) {
			return pathname.isFile();
		}

		@Override
		public Collection<RetornoProcessamento> processar(String conteudo, File arquivo, int nivel) throws Exception {
			if (falhar) {
				throw new IllegalStateException("falha no callback");
			}
			if (atrasar && arquivo.getName().startsWith("atrasado")) {
				throw new AtrasarProcessamentoException(null, null);
			}
			nomes.add(arquivo.getName());
			conteudos.add(conteudo);
			return List.of(new RetornoProcessamento(arquivo.getName() + ".ret", "ok " + arquivo.getName()));
		}
	}

	private File dir(String caminho) {
		return new File(tmp.toFile(), caminho);
	}

	private File arquivo(String caminho, String conteudo) throws Exception {
		File f = dir(caminho);
		Arquivo.salvarArquivo(f, conteudo);
		return f;
	}

	private Map<PARAMETROS, Object> config() {
		Map<PARAMETROS, Object> config = new EnumMap<>(PARAMETROS.class);
		config.put(PARAMETROS.DIRETORIO_TRABALHO, tmp.toFile());
		config.put(PARAMETROS.INTERVALO_MS, 200L);
		config.put(PARAMETROS.CONTEUDO_LINHA_INDICADORA_FIM_ARQUIVO, "FIM");
		return config;
	}

	private void iniciar(Map<PARAMETROS, Object> config) {
		iniciar(new ProcessadorDiretorioEntradaSaidaDaemon(callback, config));
	}

	private void iniciar(ProcessadorDiretorioEntradaSaidaDaemon daemon) {
		pdes = daemon;
		new Thread(pdes, "pdes-teste").start();
	}

	private static void aguardar(BooleanSupplier condicao) throws InterruptedException {
		for (int i = 0; i < 100 && !condicao.getAsBoolean(); i++) {
			Thread.sleep(100);
		}
		assertTrue(condicao.getAsBoolean());
	}

	@AfterEach
	void parar() {
		if (pdes != null) {
			pdes.stop();
		}
	}

	@Test
	void processaArquivoTerminadoEIgnoraOsIncompletos() throws Exception {
		iniciar(config());
		arquivo("entrada/semfim.txt", "conteudo sem o marcador\n");
		arquivo("entrada/curto.txt", "x\nFIM\n");
		arquivo("entrada/a.txt", "conteudo do arquivo\nFIM\n");

		aguardar(() -> dir("processados/a.txt").isFile());
		Thread.sleep(500);
		assertEquals(List.of("conteudo do arquivo\n"), callback.conteudos);
		assertEquals("ok a.txt", Arquivo.getConteudos(dir("retorno/a.txt.ret"), "UTF-8"));
		assertEquals("ok a.txt", Arquivo.getConteudos(dir("retornoCopia/a.txt.ret"), "UTF-8"));
		assertTrue(dir("entrada/semfim.txt").isFile());
		assertTrue(dir("entrada/curto.txt").isFile());

		pdes.cleanAllFolders();
		assertEquals(0, dir("entrada").list().length);
		assertEquals(0, dir("processados").list().length);
		assertEquals(0, dir("retorno").list().length);
	}

	@Test
	void subpastaDaEntradaEhMantidaEmProcessadosERetorno() throws Exception {
		iniciar(config());
		arquivo("entrada/sub/b.txt", "conteudo do arquivo\nFIM\n");

		aguardar(() -> dir("processados/sub/b.txt").isFile());
		assertTrue(dir("retorno/sub/b.txt.ret").isFile());
		assertTrue(dir("retornoCopia/b.txt.ret").isFile());
	}

	@Test
	void excluirProcessadosApagaOArquivoDeOrigem() throws Exception {
		Map<PARAMETROS, Object> config = config();
		config.put(PARAMETROS.EXCLUIR_PROCESSADOS, true);
		iniciar(config);
		arquivo("entrada/c.txt", "conteudo do arquivo\nFIM\n");

		aguardar(() -> dir("retorno/c.txt.ret").isFile());
		Thread.sleep(300);
		assertFalse(dir("entrada/c.txt").exists());
		assertFalse(dir("processados/c.txt").exists());
	}

	@Test
	void falhaNoCallbackMandaOArquivoParaErro() throws Exception {
		callback.falhar = true;
		iniciar(config());
		arquivo("entrada/d.txt", "conteudo do arquivo\nFIM\n");

		aguardar(() -> dir("erro/d.txt.stackTrace.txt").isFile());
		assertTrue(dir("erro/d.txt").isFile());
		aguardar(() -> Arquivo.getConteudos(dir("erro/d.txt.stackTrace.txt"), "UTF-8").contains("falha no callback"));
	}

	@Test
	void pendentesSaoProcessadosAntesDaEntrada() throws Exception {
		arquivo("entrada/e.txt", "conteudo do arquivo\nFIM\n");
		arquivo("pendentes/p.txt", "pendente de outra execucao\n");
		iniciar(config());

		aguardar(() -> callback.nomes.size() == 2);
		assertEquals(List.of("p.txt", "e.txt"), callback.nomes);
		assertTrue(dir("processados/p.txt").isFile());
	}

	@Test
	void pendenteAtrasadoNaoImpedeALeituraDaEntrada() throws Exception {
		callback.atrasar = true;
		arquivo("pendentes/atrasado.txt", "pendente atrasado\n");
		iniciar(config());
		arquivo("entrada/h.txt", "conteudo do arquivo\nFIM\n");

		aguardar(() -> dir("processados/h.txt").isFile());
		assertTrue(dir("pendentes/atrasado.txt").isFile());
	}

	@Test
	void threadInterrompidaTerminaAVarredura() throws Exception {
		Thread t = new Thread(pdes = new ProcessadorDiretorioEntradaSaidaDaemon(callback, config()));
		t.start();
		Thread.sleep(500);
		t.interrupt();
		t.join(3000);
		assertFalse(t.isAlive());
	}

	@ParameterizedTest
	@ValueSource(strings = {"DATA", "NOME"})
	void arquivoDeMesmoNomeNaSubpastaNaoEhDescartado(String ordem) throws Exception {
		long data = System.currentTimeMillis() - 60_000L;
		arquivo("entrada/x.txt", "ainda sendo gravado\n").setLastModified(data);
		arquivo("entrada/s/x.txt", "conteudo do arquivo\nFIM\n").setLastModified(data);
		Map<PARAMETROS, Object> config = config();
		config.put(PARAMETROS.ORDEM_LEITURA_ARQUIVOS, ordem);
		iniciar(config);

		aguardar(() -> dir("processados/s/x.txt").isFile());
	}

	@Test
	void modoBinarioEmOrdemDeNomeApagandoSubpastasVazias() throws Exception {
		File z = arquivo("entrada/z.bin", "\u0001\u0002 dados binarios sem marcador");
		z.setLastModified(System.currentTimeMillis() - 60_000L);
		arquivo("entrada/a.bin", "\u0001\u0002 dados binarios sem marcador");
		dir("entrada/vazia").mkdirs();
		Map<PARAMETROS, Object> config = config();
		config.put(PARAMETROS.MODO_LEITURA_BINARIO, true);
		config.put(PARAMETROS.ORDEM_LEITURA_ARQUIVOS, "NOME");
		config.put(PARAMETROS.EXCLUIR_SUBDIRETORIOS_VAZIOS, true);
		iniciar(config);

		aguardar(() -> callback.nomes.size() == 2 && !dir("entrada/vazia").exists());
		assertEquals(List.of("a.bin", "z.bin"), callback.nomes);
		assertEquals(Arrays.asList(null, null), callback.conteudos);
	}

	@Test
	void construtorComConfigLeAsPastasEOpcoes() throws Exception {
		arquivo("conf/pdes.properties", "DIRETORIO_TRABALHO=" + tmp + "\nDIRETORIO_ENTRADA=" + dir("chegada")
				+ "\nINTERVALO_MS=200\nEXCLUIR_PROCESSADOS=true\nCONTEUDO_LINHA_INDICADORA_FIM_ARQUIVO=FIM\n");
		Thread atual = Thread.currentThread();
		ClassLoader original = atual.getContextClassLoader();
		try (URLClassLoader cl = new URLClassLoader(new URL[] {dir("conf").toURI().toURL()}, null)) {
			atual.setContextClassLoader(cl);
			iniciar(new ProcessadorDiretorioEntradaSaidaDaemon(callback, ConfigPool.getConfig("pdes", false)));
		} finally {
			atual.setContextClassLoader(original);
		}
		arquivo("chegada/f.txt", "conteudo do arquivo\nFIM\n");

		aguardar(() -> dir("retorno/f.txt.ret").isFile());
		assertTrue(dir("retornoCopia/f.txt.ret").isFile());
		Thread.sleep(300);
		assertFalse(dir("chegada/f.txt").exists());
		assertFalse(dir("processados/f.txt").exists());
	}

	@Test
	void organizaProcessadosEmPastasDeData() throws Exception {
		File antigo = arquivo("processados/g.txt", "processado antes");
		antigo.setLastModified(new SimpleDateFormat("yyyy-MM-dd").parse("2020-03-05").getTime());
		Map<PARAMETROS, Object> config = config();
		config.put(PARAMETROS.ORGANIZAR_PROCESSADOS, true);
		iniciar(config);

		aguardar(() -> dir("processados/2020/03/05/g.txt").isFile());
	}

	@Test
	void excluiProcessadosAntigos() throws Exception {
		File velho = arquivo("processados/sub/velho.txt", "processado ha muito");
		velho.setLastModified(System.currentTimeMillis() - 40 * 86_400_000L);
		File novo = arquivo("processados/novo.txt", "processado agora");
		Map<PARAMETROS, Object> config = config();
		config.put(PARAMETROS.EXCLUIR_PROCESSADOS_ANTIGOS, true);
		iniciar(config);

		aguardar(() -> !velho.exists());
		assertTrue(novo.isFile());
	}
}
