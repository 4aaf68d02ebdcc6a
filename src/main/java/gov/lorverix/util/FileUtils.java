package gov.lorverix.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;

import org.apache.log4j.Logger;

/**
 * Utilitarios de arquivos.
 */
public class FileUtils {
	
	private static final Logger log = Logger.getLogger(FileUtils.class);

	/**
	 * Obtem um arquivo pelo relative path no classpath
	 * @param path caminho relativo a partir de qualquer pasta do classpath 
	 * @return arquivo correspondente ao caminho
	 * @throws FileNotFoundException caso nao encontre o arquivo no classpath
	 */
	public static File getClasspathFile(String path) throws FileNotFoundException {
		URL configUrl = getClasspathURL(path);
		if(configUrl == null)
			throw new FileNotFoundException();
		File file;
		try {
			// File(URI) accepts only file: URLs, so a resource inside a jar throws
			// IllegalArgumentException here.
			file = new File(configUrl.toURI());
		} catch (URISyntaxException e) {
			log.fatal("Erro nao esperado: " + e, e);
			throw new RuntimeException(e);
		}
		if(!file.exists())
			throw new FileNotFoundException();
		return file;
	}
	
	
	/**
	 * Obtem a URL de um arquivo pelo relative path no classpath
	 * @param path caminho relativo a partir de qualquer pasta do classpath 
	 * @return url correspondente ao caminho, ou null caso nao encontre o recurso
	 */
	public static URL getClasspathURL(String path) throws FileNotFoundException {
		// Uses the thread context class loader. ClassLoader resource names take no leading slash.
		ClassLoader contextLoader = Thread.currentThread().getContextClassLoader();
		return contextLoader.getResource(path);
	}
	
	
	/**
	 * Metodo pra ler um arquivo inteiro. Esta implementado usando funcionalidade do Java 7 com try-with-resources.
	 * @param file arquivo a ser lido.
	 * @return String contendo o texto do arquivo.
	 * @throws IOException excecao de entrada e saida, por exemplo, o arquivo nao existe ou nao pode ser lido.
	 */
	public static String readFile(File file) throws IOException {
		// FileReader decodes with the platform default charset.
		try(FileReader reader = new FileReader(file)) {
			char[] cbuf = new char[4096];
			// The byte length only sizes the buffer. It does not limit what is read.
			StringBuffer sb = new StringBuffer((int) file.length());
			int lidos = 0;
			// read returns -1 at end of file and never returns 0 for a non-empty buffer.
			while((lidos = reader.read(cbuf)) > 0) {
				sb.append(cbuf, 0, lidos);
			}
			return sb.toString();
		}
	}

}
