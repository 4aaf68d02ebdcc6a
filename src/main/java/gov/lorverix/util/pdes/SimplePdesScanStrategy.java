/*
 * Collects the files the daemon's callback accepts from a base directory, and from its
 * subdirectories when recursion is on, into a sorted set, then iterates over it. newScan picks the
 * order from the daemon's ordemLeitura, rebuilds the set through addFiles and only then creates
 * the iterator, so it must run before hasNext, next or iterator. Each entry pairs a file with its
 * depth below the base, 0 for the base itself. Listing is synchronized on the daemon, and empty
 * subdirectories may be deleted while scanning.
 */
package gov.lorverix.util.pdes;

import java.io.File;
import java.io.FileFilter;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang3.NotImplementedException;
import org.apache.commons.lang3.tuple.Pair;
import org.apache.log4j.Logger;

public class SimplePdesScanStrategy extends AbstractPdesScanStrategy {

	/**
	 * Orders oldest first by lastModified, e.g. a file stamped 1000 comes before one stamped 2000.
	 */
	private static final Comparator<Pair<File, Integer>> FILE_COMPARATOR_DATA = new Comparator<Pair<File, Integer>>() {
		@Override
		public int compare(Pair<File, Integer> f1, Pair<File, Integer> f2) {
			// Equal modification times are ordered as FILE_COMPARATOR_NOME orders them, e.g. a.xml
			// before b.xml.
			return (f1.getLeft().lastModified() != f2.getLeft().lastModified()) ? 
					Long.compare(f1.getLeft().lastModified(), f2.getLeft().lastModified()) : FILE_COMPARATOR_NOME.compare(f1, f2);
		}

	};

	private static final Comparator<Pair<File, Integer>> FILE_COMPARATOR_NOME = new Comparator<Pair<File, Integer>>() {
		@Override
		public int compare(Pair<File, Integer> f1, Pair<File, Integer> f2) {
			// Same-named files in different subdirectories are ordered by path, so the TreeSet
			// keeps them all.
			int c = f1.getLeft()
						.getName()
						.compareTo(f2.getLeft().getName());
			return (c != 0) ? c : f1.getLeft().compareTo(f2.getLeft());
		}
	};

	private static Logger log = Logger.getLogger(SimplePdesScanStrategy.class);

	/**
	 * Replaced by a new set on every newScan, so earlier results are dropped.
	 */
	Set<Pair<File, Integer>> fileSet;

	private Iterator<Pair<File, Integer>> fileIterator;

	public SimplePdesScanStrategy(ProcessadorDiretorioEntradaSaidaDaemon pdes) {
		super(pdes);
	}

	@Override
	public void newScan(final File baseDir) {
		Comparator<Pair<File, Integer>> fileComparator;
		// A null ordering is treated as DATA.
		if (pdes.ordemLeitura == null
				|| pdes.ordemLeitura == ProcessadorDiretorioEntradaSaidaDaemon.ORDEM_LEITURA.DATA) {
			fileComparator = FILE_COMPARATOR_DATA;
		} else if (pdes.ordemLeitura == ProcessadorDiretorioEntradaSaidaDaemon.ORDEM_LEITURA.NOME) {
			fileComparator = FILE_COMPARATOR_NOME;
		} else {
			throw new NotImplementedException("");
		}
		// Both comparators end in a full path comparison, so the TreeSet only collapses a file
		// added twice.
		fileSet = new TreeSet<Pair<File, Integer>>(fileComparator);
		addFiles(baseDir, 0);
		fileIterator = fileSet.iterator();
	}

	@Override
	public boolean hasNext() {
		return fileIterator.hasNext();
	}

	@Override
	public Pair<File, Integer> next() {
		return fileIterator.next();
	}

	public void addFiles(File dir, int nivel) {
		File[] files;
		// The callback's accept runs while holding the daemon's monitor, excluding any other code
		// that synchronizes on the same daemon.
		synchronized (pdes) {
			files = dir.listFiles(pdes.callback);
		}
		try {
			// Each directory visited adds a 100 ms pause, so 5 directories take at least 500 ms.
			// An interrupt ends the pause early, restores the flag and the scan goes on.
			Thread.sleep(100);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		// listFiles returns null when the path is missing, is not a directory or cannot be read.
		if (files == null) {
			log.warn("O diretorio de entrada aparentemente nao existe: "
					+ dir.getAbsolutePath());
			return;
		}
		// Only a subdirectory (nivel > 0) is deleted, never the base. Length counts
		// callback-accepted entries only, so if rejected files or subdirectories remain, delete
		// fails and scanning continues as normal.
		if ((files.length == 0) && pdes.excluirSubdirsVazios && nivel > 0) {
			if (dir.delete()) {
				log.debug("Subdiretorio vazio apagado: "
						+ dir.getAbsolutePath());
				return;
			}
		}
		for (int i = 0; i < files.length; i++) {
			fileSet.add(Pair.of(files[i], nivel));
		}
		// Subdirectories are listed without the callback, so recursion also enters directories the
		// callback rejects, and any directories it accepts were already added above.
		if (pdes.recursivo) {
			File[] subdirs = dir.listFiles(new FileFilter() {

				@Override
				public boolean accept(File pathname) {
					return pathname.isDirectory();
				}

			});
			if (subdirs == null) {
				log.warn("O diretorio de entrada aparentemente nao existe: "
						+ dir.getAbsolutePath());
				return;
			}
			for (int i = 0; i < subdirs.length; i++) {
				// Depth grows by one per level, so files in base/a/b get nivel 2.
				addFiles(subdirs[i], nivel + 1);
			}
		}
	}

	@Override
	public Iterator<Pair<File, Integer>> iterator() {
		// Returns the same iterator that hasNext and next use, so a for-each loop consumes this
		// scan rather than starting a fresh one.
		return fileIterator;
	}

}
