package br.com.zenmeren.movefiles;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.zenmeren.util.Arquivo;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.List;

import javax.mail.BodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

class MoveFilesTest {

	@TempDir
	Path tmp;

	private File arquivo(String caminho, String data) throws Exception {
		File f = new File(tmp.toFile(), caminho);
		Arquivo.salvarArquivo(f, "conteudo");
		if (data != null) {
			f.setLastModified(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(data).getTime());
		}
		return f;
	}

	private String config(String diretorios) throws Exception {
		File xml = new File(tmp.toFile(), "utils-movefiles.xml");
		Arquivo.salvarArquivo(xml, "<moveFiles><diretorios>" + diretorios + "</diretorios></moveFiles>");
		return xml.getPath();
	}

	private static void aguardar(File f) throws InterruptedException {
		for (int i = 0; i < 100 && !f.exists(); i++) {
			Thread.sleep(100);
		}
	}

	@Test
	void moveArquivosAntigosParaPastasDeData() throws Exception {
		String raiz = tmp.toFile().getPath();
		arquivo("a/in/velho.xml", "2020-03-05 10:00");
		arquivo("a/in/velho.txt", "2020-03-05 10:00");
		arquivo("a/in/novo.xml", null);
		arquivo("a/in/sub/velho2.xml", "2020-03-05 10:00");
		arquivo("b/sub/velho.xml", "2021-01-02 10:00");
		arquivo("b/2019/05/06/organizado.xml", "2022-07-08 10:00");
		List<Thread> threads = Principal.iniciar(config(
				"<diretorio><diretorioOrigem>" + raiz + "/a/in</diretorioOrigem><diretorioDestino>" + raiz
						+ "/a/out</diretorioDestino><idadeMinimaMinutos>5</idadeMinimaMinutos>"
						+ "<formatoArquivo>.*\\.xml</formatoArquivo><intervaloMonitoramento>1</intervaloMonitoramento></diretorio>"
						+ "<diretorio><diretorioOrigem>" + raiz + "/b</diretorioOrigem><buscaRecursiva>true</buscaRecursiva>"
						+ "<intervaloMonitoramento>1</intervaloMonitoramento></diretorio>"));
		try {
			File movidoA = new File(raiz, "a/out/2020/03/05/velho.xml");
			File movidoB = new File(raiz, "b/2021/01/02/velho.xml");
			aguardar(movidoA);
			aguardar(movidoB);
			Thread.sleep(2500);
			assertTrue(movidoA.isFile());
			assertTrue(movidoB.isFile());
			assertTrue(new File(raiz, "a/in/velho.txt").isFile());
			assertTrue(new File(raiz, "a/in/novo.xml").isFile());
			assertTrue(new File(raiz, "a/in/sub/velho2.xml").isFile());
			assertTrue(new File(raiz, "b/2019/05/06/organizado.xml").isFile());
		} finally {
			threads.forEach(Thread::interrupt);
		}
	}

	@Test
	void alertaSemArquivoEnviaAteTresEmails() throws Exception {
		GreenMail greenMail = new GreenMail(new ServerSetup(465, "127.0.0.1", ServerSetup.PROTOCOL_SMTPS));
		greenMail.start();
		greenMail.setUser("naoresponder@mailer.example", "naoresponder@mailer.example", "CHANGE_ME");
		String origem = new File(tmp.toFile(), "vazia").getPath();
		List<Thread> threads = Principal.iniciar(config("<diretorio><diretorioOrigem>" + origem
				+ "</diretorioOrigem><intervaloMonitoramento>1</intervaloMonitoramento>"
				+ "<intervaloMonitoramentoSemArquivo>1</intervaloMonitoramentoSemArquivo>"
				+ "<destinatarioMonitoramentoSemArquivo>a@teste.example;b@teste.example</destinatarioMonitoramentoSemArquivo>"
				+ "<diaDaSemanaMonitoramento>1,2,3,4,5,6,7</diaDaSemanaMonitoramento>"
				+ "<cnpjMonitorado>12345678000190</cnpjMonitorado></diretorio>"));
		try {
			for (int i = 0; i < 150 && greenMail.getReceivedMessages().length < 6; i++) {
				Thread.sleep(100);
			}
			Thread.sleep(3000);
			MimeMessage[] recebidas = greenMail.getReceivedMessages();
			// one copy per recipient: three alerts to two addresses
			assertEquals(6, recebidas.length);
			assertEquals("a@teste.example, b@teste.example", recebidas[0].getHeader("To", ","));
			BodyPart html = ((MimeMultipart) recebidas[0].getContent()).getBodyPart(0);
			assertTrue(html.isMimeType("text/html"));
			String corpo = (String) html.getContent();
			assertTrue(corpo.contains(origem));
			assertTrue(corpo.contains("12345678000190"));
		} finally {
			threads.forEach(Thread::interrupt);
			greenMail.stop();
		}
	}

	@Test
	void configuracaoInexistente() {
		FileNotFoundException e = assertThrows(FileNotFoundException.class, () -> Principal.iniciar("/nao/existe/cfg.xml"));
		assertEquals("/nao/existe/cfg.xml", e.getMessage());
	}
}
