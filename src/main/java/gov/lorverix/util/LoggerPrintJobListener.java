package gov.lorverix.util;

import javax.print.event.PrintJobEvent;
import javax.print.event.PrintJobListener;

import org.apache.log4j.Logger;

/**
 * Logs every event of a print job.
 */
public class LoggerPrintJobListener implements PrintJobListener {

	private static final Logger LOG = Logger.getLogger(LoggerPrintJobListener.class);

	private void log(PrintJobEvent pje, String evento) {
		LOG.info(String.format("Impressao '%s': %s", pje.getPrintJob().getPrintService(), evento));
	}

	@Override
	public void printDataTransferCompleted(PrintJobEvent pje) {
		log(pje, "dados transferidos para a impressora");
	}

	@Override
	public void printJobCompleted(PrintJobEvent pje) {
		log(pje, "trabalho concluido");
	}

	@Override
	public void printJobFailed(PrintJobEvent pje) {
		log(pje, "trabalho falhou");
	}

	@Override
	public void printJobCanceled(PrintJobEvent pje) {
		log(pje, "trabalho cancelado");
	}

	@Override
	public void printJobNoMoreEvents(PrintJobEvent pje) {
		log(pje, "sem mais eventos");
	}

	@Override
	public void printJobRequiresAttention(PrintJobEvent pje) {
		log(pje, "a impressora requer atencao");
	}
}
