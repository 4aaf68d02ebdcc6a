/*
 * Defines a hook that adds message properties taken from a file and its content.
 */
package gov.lorverix.util.pdes.util;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public interface ArquivoPropertyReader {
	public void readProperties(String conteudo, File file,
			HashMap<String, Object> props) throws IOException;
}
