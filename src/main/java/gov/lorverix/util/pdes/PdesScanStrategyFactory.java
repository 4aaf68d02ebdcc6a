/*
 * Creates scan strategies by reflection through a public constructor that takes a
 * ProcessadorDiretorioEntradaSaidaDaemon. The constructor is resolved once, when the factory is
 * built, and reused by every newInstance call. Both factory constructors fail at once with a
 * RuntimeException wrapping the reflective error, so a wrong class or signature surfaces before
 * any scan. newInstance wraps each reflective failure, including an exception thrown by the
 * strategy's constructor, in RuntimeException and keeps the cause.
 */
package gov.lorverix.util.pdes;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class PdesScanStrategyFactory {

	private final Constructor<PdesScanStrategy> c;

	@SuppressWarnings("unchecked")
	public PdesScanStrategyFactory(String className) {
		try {
			// This cast is unchecked at runtime, so the PdesScanStrategy type is only enforced
			// when newInstance returns the created object.
			Class<PdesScanStrategy> clazz = (Class<PdesScanStrategy>) Class.forName(className);
			// Only a public constructor with exactly this parameter type is found, and a no-arg
			// constructor does not qualify.
			c = clazz.getConstructor(ProcessadorDiretorioEntradaSaidaDaemon.class);
		} catch (SecurityException e) {
			throw new RuntimeException("Erro inesperado: " + e.getMessage(), e);
		} catch (NoSuchMethodException e) {
			throw new RuntimeException("Erro inesperado: " + e.getMessage(), e);
		} catch (ClassNotFoundException e) {
			throw new RuntimeException("Erro inesperado: " + e.getMessage(), e);
		}
	}

	public PdesScanStrategyFactory(Class<PdesScanStrategy> clazz) {
		try {
			c = clazz.getConstructor(ProcessadorDiretorioEntradaSaidaDaemon.class);
		} catch (SecurityException e) {
			throw new RuntimeException("Erro inesperado: " + e.getMessage(), e);
		} catch (NoSuchMethodException e) {
			throw new RuntimeException("Erro inesperado: " + e.getMessage(), e);
		}
	}

	public PdesScanStrategy newInstance(ProcessadorDiretorioEntradaSaidaDaemon pdes) {
		try {
			return c.newInstance(pdes);
		} catch (SecurityException e) {
			throw new RuntimeException("Erro inesperado: " + e.getMessage(), e);
		} catch (IllegalArgumentException e) {
			throw new RuntimeException("Erro inesperado: " + e.getMessage(), e);
		} catch (InstantiationException e) {
			throw new RuntimeException("Erro inesperado: " + e.getMessage(), e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException("Erro inesperado: " + e.getMessage(), e);
		} catch (InvocationTargetException e) {
			throw new RuntimeException("Erro inesperado: " + e.getMessage(), e);
		}
	}
}
