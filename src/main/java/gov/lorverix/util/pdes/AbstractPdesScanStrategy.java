/*
 * Base for scan strategies: it keeps the daemon passed at construction and exposes its input
 * directory, recursive flag, callback and empty-subdirectory flag. Each getter reads the daemon's
 * field on every call. remove throws NotImplementedException and lastIgnored does nothing.
 */
package gov.lorverix.util.pdes;

import java.io.File;

import org.apache.commons.lang3.NotImplementedException;

public abstract class AbstractPdesScanStrategy implements PdesScanStrategy {

	protected final ProcessadorDiretorioEntradaSaidaDaemon pdes;
	
	public AbstractPdesScanStrategy(ProcessadorDiretorioEntradaSaidaDaemon pdes)
	{
		this.pdes = pdes;
	}

	@Override
	public void remove() {
		throw new NotImplementedException("");
	}

	protected File getDiretorioEntrada() {
		return pdes.diretorioEntrada;
	}

	protected boolean isRecursivo() {
		return pdes.recursivo;
	}

	protected ProcessadorCallback getCallback() {
		return pdes.callback;
	}

	protected boolean isExcluirSubdirsVazios() {
		return pdes.excluirSubdirsVazios;
	}

	@Override
	public void lastIgnored() {
	}
}
