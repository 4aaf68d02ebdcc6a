/*
 * Callback that both filters files, as a FileFilter, and processes a file's content along with the
 * file and its nivel, returning a collection of results.
 */
package gov.lorverix.util.pdes;

import java.io.File;
import java.io.FileFilter;
import java.util.Collection;

public interface ProcessadorCallback extends FileFilter {
	public Collection<RetornoProcessamento> processar(String conteudoCorrigido, File arquivo, int nivel) throws Exception;
}
