/*
 * STAND-IN: a printer for machines that have none (no printer, no CUPS). Registered through
 * META-INF/services/javax.print.PrintServiceLookup, it offers one print service, ImpressoraStub,
 * whose jobs write what they receive into a folder. It lies on the test classpath only.
 */
package stubs.impressora;

import java.util.ArrayList;
import java.util.List;

import javax.print.DocFlavor;
import javax.print.MultiDocPrintService;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.Attribute;
import javax.print.attribute.AttributeSet;

/**
 * Lookup of the stand-in printer. Lookups honour the flavor and the attributes asked for (the
 * PrinterName among them).
 */
public class ImpressoraStubLookup extends PrintServiceLookup {

	private static final PrintService IMPRESSORA = new ImpressoraStub("Impressora Stub");

	@Override
	public PrintService[] getPrintServices(DocFlavor flavor, AttributeSet attributes) {
		List<PrintService> servicos = new ArrayList<>();
		if (flavor == null || IMPRESSORA.isDocFlavorSupported(flavor)) {
			boolean atende = true;
			if (attributes != null) {
				for (Attribute atributo : attributes.toArray()) {
					atende &= atributo.equals(IMPRESSORA.getAttributes().get(atributo.getCategory()));
				}
			}
			if (atende) {
				servicos.add(IMPRESSORA);
			}
		}
		return servicos.toArray(new PrintService[0]);
	}

	@Override
	public PrintService[] getPrintServices() {
		return new PrintService[] {IMPRESSORA};
	}

	@Override
	public MultiDocPrintService[] getMultiDocPrintServices(DocFlavor[] flavors, AttributeSet attributes) {
		return new MultiDocPrintService[0];
	}

	@Override
	public PrintService getDefaultPrintService() {
		return IMPRESSORA;
	}
}
