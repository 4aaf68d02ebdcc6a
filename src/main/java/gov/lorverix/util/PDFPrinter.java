/*
 * Contract for sending a PDF file to a given print service.
 */
package gov.lorverix.util;

import java.io.File;

import javax.print.PrintException;
import javax.print.PrintService;

public interface PDFPrinter {

    public void print(File pdf, PrintService printService) throws PrintException;

}
