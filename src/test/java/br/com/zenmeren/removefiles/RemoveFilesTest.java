package br.com.zenmeren.removefiles;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.zenmeren.util.Arquivo;

import java.io.File;
import java.nio.file.Path;
import java.util.concurrent.ScheduledExecutorService;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RemoveFilesTest {

	@TempDir
	Path tmp;

	private File arquivo(String caminho, int idadeDias) throws Exception {
		File f = new File(tmp.toFile(), caminho);
		Arquivo.salvarArquivo(f, "conteudo");
		f.setLastModified(System.currentTimeMillis() - idadeDias * 86_400_000L);
		return f;
	}

	private String diretorio(String pasta, boolean recursivo, boolean apagarSubPasta) {
		return "<diretorio><diretorioTrabalho>" + new File(tmp.toFile(), pasta) + "</diretorioTrabalho>"
				+ "<idadeDias>30</idadeDias><formatoArquivo>.*\\.txt</formatoArquivo><buscaRecursiva>" + recursivo
				+ "</buscaRecursiva><apagarSubPasta>" + apagarSubPasta + "</apagarSubPasta></diretorio>";
	}

	@Test
	void apagaArquivosAntigosDasPastasConfiguradas() throws Exception {
		File recNovo = arquivo("rec/novo.txt", 1);
		File recSubVelho = arquivo("rec/sub/velho.txt", 40);
		File recSubNovo = arquivo("rec/sub/novo.txt", 1);
		File recSubLog = arquivo("rec/sub/velho.log", 40);
		File planoVelho = arquivo("plano/velho.txt", 40);
		File planoSubVelho = arquivo("plano/sub/velho.txt", 40);
		File limpaSubVelho = arquivo("limpa/a/velho.txt", 40);
		File limpaVazia = new File(tmp.toFile(), "limpa/vazia/vazia2");
		limpaVazia.mkdirs();
		File xml = new File(tmp.toFile(), "utils-removefiles.xml");
		Arquivo.salvarArquivo(xml, "<removeFiles><diretorios>" + diretorio("rec", true, false)
				+ diretorio("plano", false, false) + diretorio("limpa", true, true)
				+ "</diretorios><intervaloMonitoramento>3600</intervaloMonitoramento><threads>2</threads></removeFiles>");

		ScheduledExecutorService pool = Principal.iniciar(xml.getPath());
		try {
			for (int i = 0; i < 100 && (recSubVelho.exists() || planoVelho.exists() || limpaSubVelho.exists()); i++) {
				Thread.sleep(100);
			}
			Thread.sleep(500);
			assertFalse(recSubVelho.exists());
			assertTrue(recNovo.exists());
			assertTrue(recSubNovo.exists());
			assertTrue(recSubLog.exists());
			assertFalse(planoVelho.exists());
			assertTrue(planoSubVelho.exists());
			assertFalse(limpaSubVelho.exists());
			assertFalse(new File(tmp.toFile(), "limpa/vazia").exists());
		} finally {
			pool.shutdownNow();
		}
	}
}
