/*
 * Deletes old files from a configured working folder, and from every folder below it when
 * recursion is on, as a Runnable task. The constructor copies its settings from a Diretorio,
 * creates the folder if needed and sets both flags to false when they are null. run then calls
 * varrerDiretorio, which lists matching files, runs apagarSubPasta if enabled, pauses 100 ms,
 * deletes the listed files and then visits each subfolder. getIdadeMinima and getFormatoArquivo
 * supply the age and name filter, falling back to 30 days and the match-all regex when the
 * settings are blank.
 */
package br.com.zenmeren.removefiles;

import br.com.zenmeren.movefiles.Diretorio;
import br.com.zenmeren.util.Arquivo;
import br.com.zenmeren.util.Data;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

public class RemoveFiles implements Runnable {
	private static final Logger LOG = Logger.getLogger(RemoveFiles.class);

	/**
	 * Age in days used when idadeMinima is blank.
	 */
	private static final int MIN_IDADE = 30;
	private final Boolean recursivo;
	private final Boolean apagarSubPasta;
	private File diretorioTrabalho;
	/**
	 * Kept as text and parsed on every call of getIdadeMinima, so non-numeric text throws
	 * NumberFormatException inside the file filter, and run logs it.
	 */
	private String idadeMinima;
	private String formatoArquivo;

	public RemoveFiles(Diretorio dir) {
		this.diretorioTrabalho = new File(dir.getDiretorioOrigem());
		// Needs diretorioTrabalho to be set already; if the folder can't be created the error is
		// only logged and construction goes on.
		garatirExistencia();
		this.idadeMinima = dir.getIdadeMinima();
		this.formatoArquivo = dir.getFormatoArquivo();
		this.recursivo = dir.getRecursivo() != null ? dir.getRecursivo() : Boolean.FALSE;
		this.apagarSubPasta = dir.getApagarSubPasta() != null ? dir.getApagarSubPasta() : Boolean.FALSE;

		LOG.info("Informacoes xml de configuracao");
		LOG.info("idadeMinima = " + this.idadeMinima);
		LOG.info("diretorioTrabalho = " + this.diretorioTrabalho);
		LOG.info("formatoArquivo = " + this.formatoArquivo);
		LOG.info("recursivo = " + this.recursivo);
		LOG.info("apagarSubPasta = " + this.apagarSubPasta);
	}

	private void garatirExistencia() {
		try {
			Arquivo.garantirExistencia(this.diretorioTrabalho, true);
		} catch (IOException e) {
			LOG.error(e.getMessage(), e);
		}
	}

	@Override
	public void run() {
		LOG.debug("varrerDiretorio - inicio");
		try {
			varrerDiretorio();
		} catch (Exception e) {
			LOG.error(e.getMessage(), e);
		}
		LOG.debug("varrerDiretorio - fim");
	}

	private void varrerDiretorio() throws IOException, InterruptedException {
		// Recursion is controlled by recursivo alone; the constructor keeps it non-null, so
		// unboxing can't fail.
		if (this.recursivo)
			varrerDiretorio(this.diretorioTrabalho, Integer.MAX_VALUE);
		else
			varrerDiretorio(this.diretorioTrabalho, 0);
	}

	private void varrerDiretorio(File diretorio, int nivel) throws IOException, InterruptedException {
		// The candidate list is taken before apagarSubPasta runs.
		File[] files = listFiles(diretorio);
		if (this.apagarSubPasta) {
			apagarSubPasta(diretorio);
		}

		try {
			Thread.sleep(100L);
		} catch (InterruptedException e) {
			LOG.error(e.getMessage(), e);
			// Rethrowing the interrupt ends the pass through run's catch.
			throw e;
		}

		// Subfolders are visited below when recursivo is set, even if this folder has no matching
		// files.
		if (files != null && files.length > 0)
			deleteFiles(files);

		if (this.recursivo) {
			// Folders are listed after this folder's deletions; null means the folder could not be
			// listed.
			File[] subdirs = diretorio.listFiles(File::isDirectory);
			if (subdirs == null) {
				LOG.warn("O diretorio de entrada aparentemente nao existe.");
				return;
			}
			for (int i = 0; i < subdirs.length; i++) {
				varrerDiretorio(subdirs[i], nivel + 1);
			}
		}
	}

	private void deleteFiles(File[] files) throws IOException {
		for (int i = 0; i < files.length; i++) {
			if (files[i].isFile()) {
				// Unreadable files are skipped, but a failed delete throws IOException and ends
				// the whole pass.
				if (!files[i].canRead())
					continue;
				Files.delete(Paths.get(files[i].getPath()));
			}
		}
	}

	/**
	 * A file is chosen only if it is a regular file, its age in days is strictly greater than the
	 * minimum, and the regex matches the whole name, so ".*\.log" matches "a.log" but not
	 * "a.log.1". With the default of 30, an age of 30 keeps the file and an age of 31 selects it.
	 */
	private File[] listFiles(File diretorio) {
		return diretorio
				.listFiles(file -> file.isFile()
						&& Data.calculaDiasDiferencaEntreDatas(new Date(file.lastModified()), new Date())
								> getIdadeMinima()
						&& file.getName().matches(getFormatoArquivo()));
	}

	/**
	 * First removes empty folders through Arquivo. The listFiles call is used only for its side
	 * effect: for each non-file entry the filter walks diretorio itself with findFoldersInDir, so
	 * the full walk runs once per subfolder, and the returned array is dropped.
	 */
	private void apagarSubPasta(File diretorio) {
		try {
			Arquivo.deleteEmptyFolders(diretorio.getAbsolutePath());
			LOG.info("Deletou as pastas vazias");
			diretorio.listFiles(pathname -> {
				if (pathname.isFile())
					return false;
				return findFoldersInDir(diretorio);
			});
		} catch (FileNotFoundException e) {
			LOG.error(e);
		}
	}

	/**
	 * Walks everything below diretorio and deletes old files whose name matches. Any exception
	 * is logged and makes this level return false.
	 */
	private boolean findFoldersInDir(File diretorio) {
		try {
			File[] filesAndDirs = diretorio.listFiles();
			if (filesAndDirs == null)
				return false;

			if (filesAndDirs.length > 0) {
				for (File file : filesAndDirs) {
					if (!file.isFile()) {
						// The result of the subfolder walk is ignored, so a failure there doesn't
						// stop its siblings; a failed delete at this level ends the loop for this
						// level.
						findFoldersInDir(file);
					} else if (file.isFile()) {
						if (Data.calculaDiasDiferencaEntreDatas(new Date(file.lastModified()), new Date()) > getIdadeMinima()
								&& file.getName().matches(getFormatoArquivo())) {
							Files.delete(Paths.get(file.getPath()));
						}
					}
				}
			}
			return true;
		} catch (Exception e) {
			LOG.error(e.getMessage(), e);
			return false;
		}
	}

	private int getIdadeMinima() {
		if (StringUtils.isNotBlank(this.idadeMinima))
			return Integer.parseInt(this.idadeMinima);
		return MIN_IDADE;
	}

	private String getFormatoArquivo() {
		if (StringUtils.isNotBlank(this.formatoArquivo))
			return this.formatoArquivo;
		// The default regex matches any name.
		return RemoveFilesUtil.REGEX_PADRAO;
	}
}
