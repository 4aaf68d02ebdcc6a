/*
 * Prints through the printer named "Impressora Stub", which writes each job as files: dados.bin
 * for raw data, one .png per rendered page, and atributos.txt for the print attributes. imprimindo
 * points the impressora.stub.pasta system property at a new numbered folder before each print and
 * returns the job written there. Each test can then inspect one job alone. The tests cover printer
 * lookup, raw stream and URL printing, JasperPrint rendering with trays and finishings, and PDF
 * printing through each NomeAPIImpressao.
 */
package gov.lorverix.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.zenmeren.impressao.NomeAPIImpressao;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import javax.print.PrintException;
import javax.print.attribute.standard.Finishings;

import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.base.JRBasePrintPage;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.edit.PDPageContentStream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Prints to the stand-in printer of stubs/, which writes each job into a folder of its own.
 */
class ImpressoraTest {

	private static final String NOME = "Impressora Stub";

	@TempDir
	Path saida;

	/**
	 * Counts prints in this test instance and names the job folders 1, 2, 3 and so on.
	 */
	private int trabalhos;

	interface Impressao {
		void imprimir() throws Exception;
	}

	/** Runs one print and returns the job folder that the stand-in wrote, or null if none. */
	private File imprimindo(Impressao impressao) throws Exception {
		File pasta = saida.resolve(String.valueOf(++trabalhos)).toFile();
		// Must be set before printing, because it decides where the job is written.
		System.setProperty("impressora.stub.pasta", pasta.getPath());
		impressao.imprimir();
		File[] jobs = pasta.listFiles();
		// Only the first entry is returned, since one print is expected to produce one job folder.
		return jobs == null || jobs.length == 0 ? null : jobs[0];
	}

	private static String[] paginas(File trabalho) {
		// Keeps only page images, and sorting puts them in a fixed order.
		String[] png = trabalho.list((dir, nome) -> nome.endsWith(".png"));
		Arrays.sort(png);
		return png;
	}

	private static String ler(File trabalho, String nome) throws Exception {
		// ISO-8859-1 maps each byte to one char, so binary data such as a PDF header can be
		// compared as text.
		return Files.readString(new File(trabalho, nome).toPath(), StandardCharsets.ISO_8859_1);
	}

	@Test
	void encontraAImpressoraPeloNome() {
		assertTrue(Arrays.asList(Impressora.getNomesImpressoras()).contains(NOME));
		assertEquals(Impressora.getNomesImpressoras().length, Impressora.getImpressoras().length);
		assertEquals(NOME, Impressora.getImpressoraPadrao().getNome());
		assertEquals(NOME, Impressora.getImpressora(NOME).getNome());
		assertNull(Impressora.getImpressora("Outra"));
		// A blank name finds no printer, just as an unknown name does.
		assertNull(Impressora.getImpressora(" "));
	}

	@Test
	void imprimeStreamEURL() throws Exception {
		Impressora impressora = Impressora.getImpressora(NOME);
		File t1 = imprimindo(() -> impressora.imprimir(new ByteArrayInputStream("abc".getBytes())));
		assertEquals("abc", ler(t1, "dados.bin"));
		// The overload with a null tray and a 10000 argument passes the same bytes through as the
		// plain call.
		File t2 = imprimindo(() -> impressora.imprimir(new ByteArrayInputStream("def".getBytes()), null, 10000));
		assertEquals("def", ler(t2, "dados.bin"));
		File texto = saida.resolve("texto.txt").toFile();
		Files.writeString(texto.toPath(), "linha de texto");
		File t3 = imprimindo(() -> impressora.imprimir(texto.toURI().toURL()));
		assertEquals("linha de texto", ler(t3, "dados.bin"));
	}

	@Test
	void imprimeJasperPrint() throws Exception {
		JasperPrint jp = new JasperPrint();
		jp.setName("relatorio");
		jp.setPageWidth(595);
		jp.setPageHeight(842);
		// Two empty pages, so each rendered job should hold two page images.
		jp.addPage(new JRBasePrintPage());
		jp.addPage(new JRBasePrintPage());
		Impressora impressora = Impressora.getImpressora(NOME);

		assertEquals(2, paginas(imprimindo(() -> impressora.imprimirJasperPrint(jp))).length);
		// The tray name is trimmed, and " top " is written as media=top.
		File bandeja = imprimindo(() -> impressora.imprimirJasperPrint(jp, " top ", 10000));
		assertEquals(2, paginas(bandeja).length);
		assertTrue(ler(bandeja, "atributos.txt").contains("media=top"));
		// An unknown tray "XYZ" still prints both pages, and the Finishings attribute is recorded.
		File invalida = imprimindo(() -> impressora.imprimirJasperPrint(jp, "XYZ", 10000, Finishings.STAPLE));
		assertEquals(2, paginas(invalida).length);
		assertTrue(ler(invalida, "atributos.txt").contains("finishings=staple"));

		// With the flag off, the JasperPrint is sent as a PDF document, which starts with %PDF.
		impressora.setUtilizarImplementacaoJasperParaImpressao(false);
		try {
			assertTrue(ler(imprimindo(() -> impressora.imprimirJasperPrint(jp)), "dados.bin").startsWith("%PDF"));
		} finally {
			// Restored in finally so the flag is back on even if the assertion fails.
			impressora.setUtilizarImplementacaoJasperParaImpressao(true);
		}
	}

	@Test
	void imprimePdfPorCadaApi() throws Exception {
		File pdf = saida.resolve("doc.pdf").toFile();
		// Builds a two-page PDF with one filled square per page.
		try (PDDocument doc = new PDDocument()) {
			for (int i = 0; i < 2; i++) {
				PDPage pagina = new PDPage();
				doc.addPage(pagina);
				PDPageContentStream cs = new PDPageContentStream(doc, pagina);
				cs.fillRect(50, 50, 100, 100);
				cs.close();
			}
			doc.save(pdf);
		}
		byte[] bytes = Files.readAllBytes(pdf.toPath());
		Impressora impressora = Impressora.getImpressora(NOME);

		// The PDFBOX API and imprimir(pdf, true) both render the PDF into page images.
		assertEquals(2, paginas(imprimindo(() -> impressora.imprimir(pdf, NomeAPIImpressao.PDFBOX))).length);
		assertEquals(2, paginas(imprimindo(() -> impressora.imprimir(pdf, true))).length);
		// JAVA_CUSTOM, JAVA_DEFAULT and imprimir(pdf, false) send the file's bytes unchanged.
		for (NomeAPIImpressao api : new NomeAPIImpressao[] {NomeAPIImpressao.JAVA_CUSTOM, NomeAPIImpressao.JAVA_DEFAULT}) {
			File trabalho = imprimindo(() -> impressora.imprimir(pdf, api));
			assertArrayEquals(bytes, Files.readAllBytes(new File(trabalho, "dados.bin").toPath()));
		}
		assertArrayEquals(bytes, Files.readAllBytes(new File(imprimindo(() -> impressora.imprimir(pdf, false)), "dados.bin").toPath()));

		File inexistente = saida.resolve("nao-existe.pdf").toFile();
		// A missing file fails with PrintException on both the API path and the boolean path.
		assertThrows(PrintException.class, () -> impressora.imprimir(inexistente, NomeAPIImpressao.JAVA_CUSTOM));
		assertThrows(PrintException.class, () -> impressora.imprimir(inexistente, false));
	}
}
