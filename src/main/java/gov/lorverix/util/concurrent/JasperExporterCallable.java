/*
 * Runs a JasperReports JRPrintServiceExporter's exportReport inside a Callable so the export can
 * run on an executor. Any exception propagates from call, which otherwise returns null.
 */
package gov.lorverix.util.concurrent;

import br.com.zenmeren.util.Args;

import java.util.concurrent.Callable;

import net.sf.jasperreports.engine.export.JRPrintServiceExporter;

public class JasperExporterCallable implements Callable<Void> {

	private final JRPrintServiceExporter exporter;

	public JasperExporterCallable(JRPrintServiceExporter exporter) {
		Args.notNull(exporter, "Exporter");
		this.exporter = exporter;
	}

	@Override
	public Void call() throws Exception {
		exporter.exportReport();
		return null;
	}

}
