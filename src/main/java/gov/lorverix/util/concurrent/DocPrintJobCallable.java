/*
 * Wraps one DocPrintJob.print call as a Callable so it can run on an executor. The job, document
 * and attributes are each passed to Args.notNull at construction. call prints with them, lets any
 * print exception propagate and returns null on success.
 */
package gov.lorverix.util.concurrent;

import br.com.zenmeren.util.Args;

import java.util.concurrent.Callable;

import javax.print.DocPrintJob;
import javax.print.SimpleDoc;
import javax.print.attribute.PrintRequestAttributeSet;

public class DocPrintJobCallable implements Callable<Void> {
	
	private final DocPrintJob docPrintJob;
	
	private final SimpleDoc doc;
	
	private final PrintRequestAttributeSet pras;
	
	public DocPrintJobCallable(DocPrintJob docPrintJob, SimpleDoc doc,
			PrintRequestAttributeSet pras) {
		Args.notNull(docPrintJob, "DocPrintJob");
		Args.notNull(doc, "SimpleDoc");
		Args.notNull(pras, "PrintRequestAttributeSet");
		
		this.docPrintJob = docPrintJob;
		this.doc = doc;
		this.pras = pras;
	}

	@Override
	public Void call() throws Exception {
		docPrintJob.print(doc, pras);
		return null;
	}
	
}
