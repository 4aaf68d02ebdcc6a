/*
 * Sends a PDF file to a javax.print PrintService as one copy on ISO A4 media, with no orientation
 * requested. The raw bytes are streamed through a SimpleDoc with an auto-sensed flavor, and a
 * LoggerPrintJobListener is attached to the job. A missing file is logged and rethrown as
 * PrintException. The stream is closed in finally, and a failed close is only logged as a warning.
 */
package gov.lorverix.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.SimpleDoc;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Copies;
import javax.print.attribute.standard.JobName;
import javax.print.attribute.standard.MediaSizeName;
import javax.print.attribute.standard.RequestingUserName;

import org.apache.log4j.Logger;

public class PDFPrinterJavaDefault implements PDFPrinter {

	private static final Logger LOG = Logger.getLogger(PDFPrinterJavaDefault.class);

	@Override
	public void print(File pdf, PrintService printService) throws PrintException {
		InputStream is;
		try {
			is = new FileInputStream(pdf);
		} catch (FileNotFoundException e) {
			LOG.error("Arquivo nao encontrado no disco", e);
			throw new PrintException("Arquivo nao encontrado no disco", e);
		}

		// The pt-BR locale tags both text attributes.
		Locale loc = new Locale("pt", "BR");
		try {
			int copias = 1;
			
			SimpleDoc doc = new SimpleDoc(is, DocFlavor.INPUT_STREAM.AUTOSENSE, null);
			
			DocPrintJob printJob = printService.createPrintJob();
			
			printJob.addPrintJobListener(new LoggerPrintJobListener());
			
			PrintRequestAttributeSet pras = new HashPrintRequestAttributeSet();
			pras.add(new Copies(copias));
			// Only media and copies are requested here, so orientation is left to the service.
			pras.add(MediaSizeName.ISO_A4);
			
			pras.add(new RequestingUserName("exemplo-impressao-lote", loc));
			pras.add(new JobName("EXEMPLO-IMPRESSAO - Arquivo: " + pdf.getAbsolutePath(), loc));

			printJob.print(doc, pras);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				LOG.warn("Erro ao fechar input stream", e);
			}
		}
	}
}
