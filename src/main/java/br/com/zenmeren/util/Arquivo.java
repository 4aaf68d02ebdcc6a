package br.com.zenmeren.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

/**
 * Utilitarios de manipulacao de arquivos e diretorios.
 */
public class Arquivo {

	private static final Logger LOG = Logger.getLogger(Arquivo.class);

	/**
	 * Garante que o arquivo exista, criando-o vazio (e os diretorios pais) se necessario.
	 */
	public static void garantirExistencia(File arquivo) throws IOException {
		garantirExistencia(arquivo, false);
	}

	/**
	 * Garante que o arquivo ou diretorio exista, criando tambem os diretorios pais.
	 */
	public static void garantirExistencia(File arquivo, boolean diretorio) throws IOException {
		if (arquivo.exists()) {
			return;
		}
		if (diretorio) {
			Files.createDirectories(arquivo.toPath());
		} else {
			if (arquivo.getAbsoluteFile().getParentFile() != null) {
				Files.createDirectories(arquivo.getAbsoluteFile().getParentFile().toPath());
			}
			Files.createFile(arquivo.toPath());
		}
	}

	/**
	 * Move o arquivo para dentro do diretorio informado, criando-o se necessario. Um arquivo de
	 * mesmo nome no destino eh substituido. Em caso de falha o erro eh registrado e o arquivo
	 * original (nao movido) eh retornado.
	 */
	public static File mover(File arquivo, File diretorio) {
		File destino = new File(diretorio, arquivo.getName());
		try {
			garantirExistencia(diretorio, true);
			Files.move(arquivo.toPath(), destino.toPath(), StandardCopyOption.REPLACE_EXISTING);
			return destino;
		} catch (IOException e) {
			LOG.error("Falha ao mover " + arquivo.getAbsolutePath() + " para " + diretorio.getAbsolutePath(), e);
			return arquivo;
		}
	}

	/**
	 * URL de um recurso do classpath (a barra inicial eh opcional), ou null se nao existir.
	 */
	public static URL getURLRelativaClasspath(String nome) {
		String recurso = nome.startsWith("/") ? nome.substring(1) : nome;
		return Thread.currentThread().getContextClassLoader().getResource(recurso);
	}

	/**
	 * Arquivo de um recurso do classpath. Nunca nulo: se o recurso nao existir (ou nao for um
	 * arquivo do disco), retorna um File inexistente com o nome informado.
	 */
	public static File getArquivoRelativoClasspath(String nome) {
		URL url = getURLRelativaClasspath(nome);
		if (url != null && "file".equals(url.getProtocol())) {
			try {
				return new File(url.toURI());
			} catch (URISyntaxException e) {
				LOG.warn(e.getMessage(), e);
			}
		}
		return new File(nome);
	}

	/**
	 * Conteudo do arquivo no charset informado, ou null se nao puder ser lido.
	 */
	public static String getConteudos(File arquivo, String charset) {
		try {
			return new String(Files.readAllBytes(arquivo.toPath()), Charset.forName(charset));
		} catch (IOException e) {
			LOG.error("Falha ao ler o arquivo " + arquivo.getAbsolutePath(), e);
			return null;
		}
	}

	/**
	 * Apaga as subpastas vazias abaixo do diretorio, incluindo as que ficam vazias depois que as
	 * suas proprias subpastas vazias sao apagadas. O diretorio informado permanece.
	 */
	public static void deleteEmptyFolders(String diretorio) throws FileNotFoundException {
		File dir = new File(diretorio);
		if (!dir.isDirectory()) {
			throw new FileNotFoundException(diretorio);
		}
		File[] subdirs = dir.listFiles(File::isDirectory);
		for (File subdir : subdirs) {
			deleteEmptyFolders(subdir.getPath());
			String[] conteudo = subdir.list();
			if (conteudo != null && conteudo.length == 0 && !subdir.delete()) {
				LOG.warn("Nao consegui apagar a pasta vazia " + subdir.getAbsolutePath());
			}
		}
	}

	public static File criarDiretorioTemp(String prefixo) throws IOException {
		return Files.createTempDirectory(prefixo).toFile();
	}

	public static void apagarDiretorio(File diretorio) throws IOException {
		FileUtils.deleteDirectory(diretorio);
	}

	/**
	 * Grava o conteudo em UTF-8, criando os diretorios pais e substituindo o que houver.
	 */
	public static void salvarArquivo(File arquivo, String conteudo) throws IOException {
		FileUtils.writeStringToFile(arquivo, conteudo, StandardCharsets.UTF_8);
	}

	public static void copiarArquivoBinario(File origem, File destino) throws IOException {
		FileUtils.copyFile(origem, destino);
	}
}
