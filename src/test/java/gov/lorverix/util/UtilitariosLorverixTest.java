/*
 * Covers small helpers in gov.lorverix.util: LIKE patterns for search filters, paper-type lookup,
 * classpath file access and file reading, and a file-name filter by extension. FileUtils here is
 * the class in the same package, not the Commons IO one.
 */
package gov.lorverix.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.print.attribute.standard.MediaSizeName;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UtilitariosLorverixTest {

	@Test
	void filtrosLike() {
		// Spaces and commas both split the query, empty tokens from ",," are dropped, and each
		// word is wrapped in %.
		assertArrayEquals(new String[] {"%Posto%", "%Ipiranga%", "%BR%"}, FiltroAjaxUtil.tokenizarQuery("Posto Ipiranga,,BR"));
		assertArrayEquals(new String[0], FiltroAjaxUtil.tokenizarQuery(""));
		assertEquals("%Posto%Ipiranga%", FiltroAjaxUtil.montarQueryDescricao("Posto Ipiranga"));
		// A blank description gives "%", which matches any value.
		assertEquals("%", FiltroAjaxUtil.montarQueryDescricao("  "));
	}

	@Test
	void tiposDePapel() {
		assertEquals(TIPO_PAPEL.B0, TIPO_PAPEL.fromNome("b0"));
		// Lookup ignores case ("b0" finds B0), and a name with no match, such as "Carta", falls
		// back to A4.
		assertEquals(TIPO_PAPEL.A4, TIPO_PAPEL.fromNome("Carta"));
		assertEquals(TIPO_PAPEL.B0, TIPO_PAPEL.fromMediaSizeName(MediaSizeName.ISO_B0));
		// NA_LETTER also maps to A4.
		assertEquals(TIPO_PAPEL.A4, TIPO_PAPEL.fromMediaSizeName(MediaSizeName.NA_LETTER));
		// Lists the names in the order A4, B0.
		assertEquals(List.of("A4", "B0"), TIPO_PAPEL.stringValues());
	}

	@Test
	void arquivosDoClasspathELeitura(@TempDir Path tmp) throws Exception {
		assertTrue(FileUtils.getClasspathFile("fundo.png").isFile());
		assertTrue(FileUtils.getClasspathURL("fundo.png").toString().endsWith("fundo.png"));
		// A missing resource throws FileNotFoundException.
		assertThrows(FileNotFoundException.class, () -> FileUtils.getClasspathFile("nao-existe.png"));
		File texto = tmp.resolve("linhas.txt").toFile();
		Files.writeString(texto.toPath(), "primeira\nsegunda\nterceira\n");
		// The file is read with its line breaks kept, trailing newline included.
		assertEquals("primeira\nsegunda\nterceira\n", FileUtils.readFile(texto));
	}

	@Test
	void filtroPorExtensao() {
		FileExtensionFileNameFilter filtro = new FileExtensionFileNameFilter("pdf");
		// Extension matching ignores case.
		assertTrue(filtro.accept(null, "x.PDF"));
		// A name that is only ".pdf" has nothing before the dot and is rejected.
		assertFalse(filtro.accept(null, ".pdf"));
		assertFalse(filtro.accept(null, "x.txt"));
	}
}
