/*
 * Runs ExecDaemon.main with an execdaemon.properties written for each test, loaded through a class
 * loader that sees only that test's folder. Three things are checked: the command runs again each
 * interval, main waits one interval before returning when executar_no_inicio is false, and a
 * missing comando property fails with its name in the message. Each folder is deleted before use
 * because it stays under target/ between runs.
 */
package gov.lorverix.util;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.zenmeren.util.Arquivo;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;

class ExecDaemonTest {

	/**
	 * Runs ExecDaemon.main with only the given execdaemon.properties on the classpath that
	 * ConfigPool reads. The daemon's thread never ends, so its folder lies under target/ and not in
	 * a temporary folder that JUnit deletes.
	 */
	private static void executar(File pasta, String propriedades) throws Exception {
		Arquivo.salvarArquivo(new File(pasta, "execdaemon.properties"), propriedades);
		Thread atual = Thread.currentThread();
		ClassLoader original = atual.getContextClassLoader();
		// A null parent keeps this loader from finding resources on the test classpath, so
		// ConfigPool can read only the properties file in the folder.
		try (URLClassLoader cl = new URLClassLoader(new URL[] {pasta.toURI().toURL()}, null)) {
			atual.setContextClassLoader(cl);
			ExecDaemon.main(new String[0]);
		} finally {
			// Restored in finally so a failing main does not leave the thread pointing at the
			// closed loader.
			atual.setContextClassLoader(original);
		}
	}

	@Test
	void executaOComandoACadaIntervalo() throws Exception {
		File pasta = new File("target/execdaemon-teste");
		FileUtils.deleteQuietly(pasta);
		// Each run appends one line to saida.txt, so the number of lines counts the runs.
		Arquivo.salvarArquivo(new File(pasta, "roda.sh"), "echo executado >> saida.txt\n");
		File saida = new File(pasta, "saida.txt");
		executar(pasta, "comando=sh roda.sh\ndiretorio_trabalho=" + pasta.getAbsolutePath()
				+ "\nintervalo_milisseg=300\n");
		// Polls up to 100 times at 100 ms, about 10 s, for three runs. With a 300 ms interval,
		// three runs should take under a second.
		for (int i = 0; i < 100 && (!saida.exists() || Files.readAllLines(saida.toPath()).size() < 3); i++) {
			Thread.sleep(100);
		}
		assertTrue(Files.readAllLines(saida.toPath()).size() >= 3);
	}

	@Test
	void semExecutarNoInicioAguardaUmIntervalo() throws Exception {
		File pasta = new File("target/execdaemon-espera");
		FileUtils.deleteQuietly(pasta);
		Arquivo.salvarArquivo(new File(pasta, "roda.sh"), "echo executado >> saida.txt\n");
		long inicio = System.currentTimeMillis();
		executar(pasta, "comando=sh roda.sh\ndiretorio_trabalho=" + pasta.getAbsolutePath()
				+ "\nexecutar_no_inicio=false\nintervalo_milisseg=1000\n");
		// main only returns after the first 1000 ms interval has passed.
		assertTrue(System.currentTimeMillis() - inicio >= 1000);
	}

	@Test
	void semComandoFalhaNomeandoAPropriedade() throws Exception {
		File pasta = new File("target/execdaemon-sem-comando");
		IllegalStateException e = assertThrows(IllegalStateException.class, () -> executar(pasta, "intervalo_milisseg=300\n"));
		// The message quotes the missing property name as 'comando'.
		assertTrue(e.getMessage().contains("'comando'"));
	}
}
