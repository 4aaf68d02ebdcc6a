package br.com.zenmeren.util.config;

import java.util.Properties;

/**
 * Configuracao sem valores: quem a usa fica com os seus valores padrao.
 */
public class DummyConfig extends Config {

	public DummyConfig() {
		super("dummy", new Properties());
	}
}
