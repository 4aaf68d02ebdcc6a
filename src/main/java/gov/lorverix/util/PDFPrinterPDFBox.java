/*
 * Prints a PDF through java.awt.print by loading it with PDFBox and giving a PDPageable to a
 * PrinterJob bound to the given PrintService, with the file name as job name. A
 * LoggerPrintServiceAttributeListener is added to the service during the call and removed in
 * finally. The loaded document is closed there too. PrinterException and IOException are logged
 * and wrapped in PrintException.
 */
package gov.lorverix.util;

import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.IOException;

import javax.print.PrintException;
import javax.print.PrintService;

import org.apache.log4j.Logger;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPageable;

public class PDFPrinterPDFBox implements PDFPrinter {
	
	private static final Logger LOG = Logger.getLogger(PDFPrinterPDFBox.class);

	@Override
	public void print(File pdf, PrintService printService) throws PrintException {
		// Starts as null so finally can skip close when loading fails.
		PDDocument document = null;
		LoggerPrintServiceAttributeListener listener = new LoggerPrintServiceAttributeListener();
		try {
			document = PDDocument.load(pdf);
			
			PrinterJob printJob = PrinterJob.getPrinterJob();
			printJob.setJobName(pdf.getName());
			printJob.setPrintService(printService);
			
			printService.addPrintServiceAttributeListener(listener);
			
			printJob.setPageable(new PDPageable(document, printJob));
			printJob.print();
		} catch (PrinterException | IOException e) {
			LOG.error("Ocorreu um erro ao solicitar impressao", e);
			throw new PrintException(e);
		} finally {
			// Runs even when loading throws, before the listener was added.
			printService.removePrintServiceAttributeListener(listener);
			if (document != null) {
				try {
					document.close();
				} catch (IOException e) {
					LOG.warn("Erro ao fechar PDDocument", e);
				}
			}
		}
	}

}
