/*
 * Accepts file names ending in a dot plus the given extension, ignoring case.
 */
package gov.lorverix.util;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Filtro de arquivos por extensao (PDF,DOC,TXT,etc)
 */
public class FileExtensionFileNameFilter implements FilenameFilter {
  private final String extension;

  private final int _tamanho;

  public FileExtensionFileNameFilter(String extension) {
    this.extension = "." + extension;
    _tamanho = this.extension.length();
  }

  /**
   * The name must be longer than the suffix: for "pdf", "a.PDF" passes but ".pdf" alone does not.
   */
  public boolean accept(File dir, String name) {
    return (name != null && name.length() > _tamanho &&
        name.substring(name.length() - _tamanho).equalsIgnoreCase(extension));
  }
}
