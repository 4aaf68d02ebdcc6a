/*
 * Runs EnfileiradorArquivos on its own thread over a temporary work folder, with queues written as
 * lambdas. The first test checks three things: each file goes to the queue with its name and
 * reader properties, it is then moved to processados/, and a permission failure moves the file to
 * erro/. The second test uses a queue that always fails. It checks that interrupting the worker
 * thread stops the retries and leaves the file in pendentes/. Both tests poll with sleeps, because
 * the work runs on another thread, and call stop in finally.
 */
package gov.lorverix.util.pdes.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.zenmeren.util.Arquivo;
import br.com.zenmeren.util.fila.Enfileirador;
import br.com.zenmeren.util.fila.EnfileiramentoException;
import br.com.zenmeren.util.fila.FalhaPermissaoFilaException;

import java.io.File;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EnfileiradorArquivosTest {

	@TempDir
	Path tmp;

	@Test
	void enfileiraConteudoComNomeEPropriedadesOuMandaParaErro() throws Exception {
		Map<String, HashMap<String, Object>> enfileirados = new ConcurrentHashMap<>();
		// The queue call gets the file content and a property map. PROP_NOME_ARQUIVO_JMS holds the
		// file name, which is used as the key.
		Enfileirador fila = (conteudo, props) -> {
			if ("negado.txt".equals(props.get(EnfileiradorArquivos.PROP_NOME_ARQUIVO_JMS))) {
				throw new FalhaPermissaoFilaException("sem permissao");
			}
			props.put("conteudo", conteudo);
			enfileirados.put((String) props.get(EnfileiradorArquivos.PROP_NOME_ARQUIVO_JMS), props);
		};
		// The reader adds the file length to the properties before the file is queued.
		ArquivoPropertyReader leitor = (conteudo, file, props) -> props.put("TAMANHO", file.length());
		File entrada = new File(tmp.toFile(), "entrada");
		// The same temporary folder holds entrada/ and the processados/ and erro/ folders the test
		// checks.
		EnfileiradorArquivos enfileirador = new EnfileiradorArquivos(fila, entrada, tmp.toFile(), File::isFile, leitor, false);
		enfileirador.start();
		try {
			Arquivo.salvarArquivo(new File(entrada, "nota.txt"), "<nota>conteudo</nota>");
			Arquivo.salvarArquivo(new File(entrada, "negado.txt"), "<nota>negada</nota>");
			File erro = new File(tmp.toFile(), "erro/negado.txt");
			// Waits up to about 10 s for both results, because the two files may be handled in
			// either order.
			for (int i = 0; i < 100 && (enfileirados.isEmpty() || !erro.isFile()); i++) {
				Thread.sleep(100);
			}
			HashMap<String, Object> props = enfileirados.get("nota.txt");
			assertEquals("<nota>conteudo</nota>", props.get("conteudo"));
			// "<nota>conteudo</nota>" is 6 + 8 + 7 = 21 bytes.
			assertEquals(21L, props.get("TAMANHO"));
			assertTrue(new File(tmp.toFile(), "processados/nota.txt").isFile());
			assertTrue(erro.isFile());
			// The denied file never reaches the map, because the lambda throws before storing it.
			assertEquals(1, enfileirados.size());
		} finally {
			enfileirador.stop();
		}
	}

	@Test
	void threadInterrompidaDeixaDeTentarEMantemOArquivoPendente() throws Exception {
		AtomicInteger tentativas = new AtomicInteger();
		AtomicReference<Thread> thread = new AtomicReference<>();
		Enfileirador fila = (conteudo, props) -> {
			// Stores the worker thread so the test can interrupt the thread that is retrying.
			thread.set(Thread.currentThread());
			tentativas.incrementAndGet();
			throw new EnfileiramentoException("fila fora do ar");
		};
		File entrada = new File(tmp.toFile(), "entrada");
		// A null property reader is accepted here.
		EnfileiradorArquivos enfileirador = new EnfileiradorArquivos(fila, entrada, tmp.toFile(), File::isFile, null, false);
		enfileirador.start();
		try {
			Arquivo.salvarArquivo(new File(entrada, "nota.txt"), "<nota>conteudo</nota>");
			for (int i = 0; i < 100 && thread.get() == null; i++) {
				Thread.sleep(100);
			}
			thread.get().interrupt();
			thread.get().join(3000);
			// After the interrupt the worker ends within 3 s, having called the queue only once.
			assertEquals(1, tentativas.get());
			// The file that could not be queued stays in pendentes/.
			assertTrue(new File(tmp.toFile(), "pendentes/nota.txt").isFile());
		} finally {
			enfileirador.stop();
		}
	}
}
