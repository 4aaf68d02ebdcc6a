package br.com.zenmeren.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Path;
import java.util.Date;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UtilitariosTest {

	@TempDir
	Path tmp;

	@Test
	void moverCriaAPastaESubstituiArquivoDeMesmoNome() throws Exception {
		File origem = new File(tmp.toFile(), "a.txt");
		Arquivo.salvarArquivo(origem, "novo");
		File destino = new File(tmp.toFile(), "x/y");
		Arquivo.salvarArquivo(new File(destino, "a.txt"), "velho");

		File movido = Arquivo.mover(origem, destino);

		assertEquals(new File(destino, "a.txt"), movido);
		assertEquals("novo", Arquivo.getConteudos(movido, "UTF-8"));
		assertFalse(origem.exists());
	}

	@Test
	void deleteEmptyFoldersApagaSoAsSubpastasVazias() throws Exception {
		File raiz = tmp.toFile();
		new File(raiz, "vazia/vazia2").mkdirs();
		Arquivo.salvarArquivo(new File(raiz, "cheia/f.txt"), "x");
		new File(raiz, "cheia/vazia3").mkdirs();

		Arquivo.deleteEmptyFolders(raiz.getPath());

		assertFalse(new File(raiz, "vazia").exists());
		assertFalse(new File(raiz, "cheia/vazia3").exists());
		assertTrue(new File(raiz, "cheia/f.txt").isFile());
		assertTrue(raiz.isDirectory());
		assertThrows(FileNotFoundException.class, () -> Arquivo.deleteEmptyFolders(new File(raiz, "nao").getPath()));
	}

	@Test
	void diferencasDeMinutosEDias() {
		long agora = System.currentTimeMillis();
		assertEquals(4, Data.calcularMinutos(agora - 299_000L, agora));
		assertEquals(2, Data.calculaDiasDiferencaEntreDatas(new Date(agora - 3L * 86_400_000L + 1), new Date(agora)));
		assertEquals(-1, Data.calculaDiasDiferencaEntreDatas(new Date(agora), new Date(agora - 86_400_000L)));
	}

	@Test
	void ultimaLinhaNaoVazia() {
		assertEquals(" FIM", Texto.getUltimaLinhaNaoVazia("a\r\n FIM\r\n  \n\n"));
		assertNull(Texto.getUltimaLinhaNaoVazia(" \n\t\n"));
	}

	@Test
	void removeCaracteresDeControleInvalidos() {
		assertEquals("a\tb\r\nc", StringMethodsUtils.removeInvalidC0ControlCharacters("a\u0000\tb\u000B\r\n\u001Fc"));
		assertNull(StringMethodsUtils.removeInvalidC0ControlCharacters(null));
	}
}
