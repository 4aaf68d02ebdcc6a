/*
 * Sends a PDF file to a javax.print PrintService as one portrait copy on INVOICE media, streaming
 * the raw file bytes with an auto-sensed document flavor. print opens the file, wraps the stream
 * in a SimpleDoc, creates a job on the service with a LoggerPrintJobListener attached, fills a
 * request attribute set and submits the job. A missing file is logged and rethrown as
 * PrintException before any job is created. The stream is closed in the finally block whether
 * printing succeeds or throws.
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
import javax.print.attribute.standard.OrientationRequested;
import javax.print.attribute.standard.RequestingUserName;

import org.apache.log4j.Logger;

public class PDFPrinterJavaCustom implements PDFPrinter {
	
	private static final Logger LOG = Logger.getLogger(PDFPrinterJavaCustom.class);
	
	@Override
	public void print(File pdf, PrintService printService)
			throws PrintException {
		// Declared outside the try so the finally block can close it, and only reached once the
		// file has opened.
		InputStream is;
		try {
			is = new FileInputStream(pdf);
		} catch (FileNotFoundException e) {
			LOG.error("Arquivo nao encontrado no disco", e);
			throw new PrintException("Arquivo nao encontrado no disco", e);
		}

		// The pt-BR locale tags the text attributes below, the requesting user name and the job
		// name.
		Locale loc = new Locale("pt", "BR");
		try {
			int copias = 1;
			
			SimpleDoc doc = new SimpleDoc(is, DocFlavor.INPUT_STREAM.AUTOSENSE, null);
			
			DocPrintJob printJob = printService.createPrintJob();
			
			printJob.addPrintJobListener(new LoggerPrintJobListener());
			
			PrintRequestAttributeSet pras = new HashPrintRequestAttributeSet();
			pras.add(new Copies(copias));
			pras.add(OrientationRequested.PORTRAIT);
			pras.add(MediaSizeName.INVOICE);
			
			pras.add(new RequestingUserName("exemplo-impressao-lote", loc));
			// The job name carries the absolute path, e.g. "EXEMPLO-IMPRESSAO - Arquivo:
			// /tmp/x.pdf".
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
