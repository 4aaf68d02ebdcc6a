/*
 * Wraps each print service found when the class loads in one instance, keyed by service name in a
 * sorted map, and sends documents to it. Streams and URLs become SimpleDocs that _imprimir fills
 * with one copy and the configured media size, then prints directly or, for a positive timeout, on
 * a worker thread through executarTaskImpressaoComTimeout. Jasper reports get media size, optional
 * tray and finishing, and an orientation. They are then either exported by JRPrintServiceExporter
 * or rendered to PDF bytes and sent down the stream path. PDF files are handed to a PDFPrinter
 * implementation picked by the caller.
 */
package gov.lorverix.util;

import br.com.zenmeren.impressao.NomeAPIImpressao;

import gov.lorverix.util.concurrent.DocPrintJobCallable;
import gov.lorverix.util.concurrent.JasperExporterCallable;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Iterator;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.print.DocPrintJob;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.SimpleDoc;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.HashPrintServiceAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.PrintServiceAttributeSet;
import javax.print.attribute.standard.Copies;
import javax.print.attribute.standard.Finishings;
import javax.print.attribute.standard.JobName;
import javax.print.attribute.standard.MediaSizeName;
import javax.print.attribute.standard.MediaTray;
import javax.print.attribute.standard.OrientationRequested;
import javax.print.attribute.standard.PrinterIsAcceptingJobs;
import javax.print.attribute.standard.PrinterName;
import javax.print.attribute.standard.PrinterState;
import javax.print.attribute.standard.PrinterStateReason;
import javax.print.event.PrintServiceAttributeListener;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRExporterParameter;
import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.export.JRPrintServiceExporter;
import net.sf.jasperreports.engine.export.JRPrintServiceExporterParameter;
import net.sf.jasperreports.engine.type.OrientationEnum;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

import sun.awt.AppContext;

@SuppressWarnings("restriction")
public class Impressora {

	private static final Logger LOGGER = Logger.getLogger(Impressora.class);

	/**
	 * Any timeout of zero or less, this value included, makes the print call block with no limit.
	 */
	private static final long SEM_TIMEOUT = -1L;

	/**
	 * Filled once in the static block and not changed afterwards, so printers added after class
	 * loading are not seen; as a TreeMap it yields instances in name order.
	 */
	private static SortedMap<String, Impressora> impressoras = new TreeMap<>();

	/**
	 * Stays null when the platform reports no default printer.
	 */
	private static String defaultPrinterName;

	/**
	 * Chooses the imprimirJasperPrint route: true exports with JRPrintServiceExporter, false
	 * renders to PDF and prints through the stream path.
	 */
	private boolean utilizarImplementacaoJasperParaImpressao = true;

	/**
	 * Added to every request built by _imprimir and imprimirJasperPrint; A4 unless
	 * setMediaSizeName receives a non-null value.
	 */
	private MediaSizeName mediaSizeName = MediaSizeName.ISO_A4;

	static {

		try {

			// Finds the nested Services class of PrintServiceLookup and removes the entry keyed by
			// it from the current AppContext before the lookup below; any failure is only logged
			// and the lookup still runs.
			Class[] classes = PrintServiceLookup.class.getDeclaredClasses();

			for (Class clazz : classes) {

				if ("javax.print.PrintServiceLookup$Services".equals(clazz.getName())) {

					AppContext.getAppContext().remove(clazz);
					break;
				}
			}

		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}

		// With null flavor and attributes every service is returned; a second service with the
		// same name would overwrite the first in the map.
		PrintService[] services = PrintServiceLookup.lookupPrintServices(null, null);
		if (services == null || services.length == 0) {
			LOGGER.debug("Nenhuma impressora acessivel no sistema!");
		} else {
			for (PrintService service : services) {
				String nomeImpressora = service.getName();
				LOGGER.debug("Impressora: " + nomeImpressora);
				impressoras.put(nomeImpressora, new Impressora(service));
			}
		}
		PrintService defaultPS = PrintServiceLookup.lookupDefaultPrintService();
		if (defaultPS != null) {
			defaultPrinterName = defaultPS.getName();
		}

	}

	private PrintService printService;

	private Impressora(PrintService printService) {
		this.printService = printService;
	}

	/**
	 * Name order comes from the sorted map; the array is empty when no printer was found.
	 */
	public static Impressora[] getImpressoras() {
		Impressora[] imps = new Impressora[impressoras.size()];
		return impressoras.values().toArray(imps);
	}

	public static String[] getNomesImpressoras() {
		String[] nomes = new String[impressoras.size()];
		Iterator<Impressora> iter = impressoras.values().iterator();
		int i = 0;
		while (iter.hasNext()) {
			nomes[i] = iter.next().getNome();
			i++;
		}
		return nomes;
	}

	public String getNome() {
		return printService.getName();
	}

	/**
	 * Null when there is no default printer or its name was not among the services found at load
	 * time.
	 */
	public static Impressora getImpressoraPadrao() {
		if (defaultPrinterName == null) {
			return null;
		}
		return Impressora.getImpressora(defaultPrinterName);
	}

	/**
	 * Exact, case-sensitive lookup; a blank or null name gives null without touching the map.
	 */
	public static Impressora getImpressora(String nome) {
		if (impressoras != null && StringUtils.isNotBlank(nome)) {
			return impressoras.get(nome);
		} else {
			return null;
		}
	}

	public boolean isUtilizarImplementacaoJasperParaImpressao() {
		return this.utilizarImplementacaoJasperParaImpressao;
	}

	public void setUtilizarImplementacaoJasperParaImpressao(boolean utilizarImplementacaoJasperParaImpressao) {
		this.utilizarImplementacaoJasperParaImpressao = utilizarImplementacaoJasperParaImpressao;
		LOGGER.debug("Usar Jasper para comunicar com a impressora? " + this.utilizarImplementacaoJasperParaImpressao);
	}

	/**
	 * A null argument is ignored and the previous size is kept.
	 */
	public void setMediaSizeName(MediaSizeName mediaSizeName) {
		if (mediaSizeName != null) {
			this.mediaSizeName = mediaSizeName;
			LOGGER.debug("Tamanho da midia de impressao: " + mediaSizeName.toString());
		}
	}

	/**
	 * No extra attributes and no timeout, so the call blocks until print returns.
	 */
	public synchronized void imprimir(InputStream is) throws PrintException {
		this.imprimir(is, null, SEM_TIMEOUT);
	}

	/**
	 * AUTOSENSE lets the service detect the format from the stream. These methods are synchronized
	 * on the instance, so concurrent calls for the same printer run one after another.
	 */
	public synchronized void imprimir(InputStream is, PrintRequestAttributeSet pras, long timeout)
			throws PrintException {
		SimpleDoc doc = new SimpleDoc(is, javax.print.DocFlavor.INPUT_STREAM.AUTOSENSE, null);

		this._imprimir(doc, pras, timeout);
	}

	private synchronized void _imprimir(SimpleDoc doc, PrintRequestAttributeSet pras, long timeout)
			throws PrintException {

		DocPrintJob printJob = this.printService.createPrintJob();

		// A caller's set is changed in place: Copies(1) replaces any copy count it held and the
		// media size replaces any attribute of the same category.
		if (pras == null) {
			pras = new HashPrintRequestAttributeSet();
		}

		pras.add(new Copies(1));

		pras.add(this.mediaSizeName);

		// The listener is attached before printing so it sees this job's events.
		printJob.addPrintJobListener(new LoggerPrintJobListener());

		this.logPrinterAllStatuses();

		// Example: timeout 5000 runs the job on a worker thread limited to 5 seconds; -1 or 0
		// calls print on the current thread.
		if (this.isTimeoutHabilitado(timeout)) {
			this.imprimirComTimeout(doc, pras, printJob, timeout);
		} else {
			printJob.print(doc, pras);
		}

	}

	public void logPrinterAllStatuses() {
		this.logPrinterStatus();
		this.logPrinterStatusReason();
		this.logPrinterIsAcceptingJob();
	}

	private boolean isTimeoutHabilitado(long timeout) {
		return timeout > 0L;
	}

	/**
	 * An ExecutionException whose cause is a PrintException is unwrapped so callers see the
	 * original; other causes, an interrupt included, and timeouts are wrapped in a new
	 * PrintException.
	 */
	private void imprimirComTimeout(SimpleDoc doc, PrintRequestAttributeSet pras, DocPrintJob printJob, long timeout)
			throws PrintException {

		try {
			this.executarTaskImpressaoComTimeout(new DocPrintJobCallable(printJob, doc, pras), timeout);
		} catch (ExecutionException e) {
			if (e.getCause() instanceof PrintException) {
				throw (PrintException) e.getCause();
			} else {
				throw new PrintException(e);
			}
		} catch (TimeoutException e) {
			throw new PrintException(e);
		}

	}

	public void logPrinterStatus() {
		LOGGER.info("The printer status is " + this.getPrinterStatus());
	}

	public void logPrinterStatusReason() {
		LOGGER.info("The printer status reason is " + this.getPrinterStatusReason());
	}

	public void logPrinterIsAcceptingJob() {
		LOGGER.info("The printer is accepting jobs? " + this.getPrinterIsAcceptingJobs());
	}

	/**
	 * Each call uses a fresh single-thread executor. An interrupt while waiting restores the
	 * interrupt flag and fails with an ExecutionException.
	 */
	private void executarTaskImpressaoComTimeout(Callable<Void> taskImpressao, long timeout) throws ExecutionException, TimeoutException {

		// A new executor per call means no worker thread is shared between jobs.
		ExecutorService executor = Executors.newSingleThreadExecutor();

		Future handler = executor.submit(taskImpressao);

		try {

			// The task result is discarded; only completion, failure or timeout matter.
			handler.get(timeout, TimeUnit.MILLISECONDS);

		} catch (TimeoutException timeoutException) {
			String message = "Timeout atingido: " + timeout
					+ " milissegundos. Impressora nao conseguiu processar o pedido de impressao em tempo habil";

			LOGGER.error(message, timeoutException);
			throw timeoutException;

		} catch (ExecutionException executionException) {
			LOGGER.error("Ocorreu um erro na execucao da impressao", executionException);
			throw executionException;

		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new ExecutionException("Impressao interrompida", e);

		} finally {

			// After a timeout or interrupt the task is still running, so it is cancelled with
			// interruption; a finished task is left alone.
			if (!handler.isCancelled() && !handler.isDone()) {
				LOGGER.error("Cancelando a task de impressao");
				handler.cancel(true);
			}

			LOGGER.info("Encerrando o executor...");

			executor.shutdownNow();
		}
	}

	/**
	 * Each of these getters reads the service's current attributes and returns null when the
	 * service does not report that category.
	 */
	public PrinterState getPrinterStatus() {
		return (PrinterState) this.getPrintServiceAttributes().get(PrinterState.class);
	}

	public PrinterStateReason getPrinterStatusReason() {
		return (PrinterStateReason) this.getPrintServiceAttributes().get(PrinterStateReason.class);
	}

	public PrinterIsAcceptingJobs getPrinterIsAcceptingJobs() {
		return (PrinterIsAcceptingJobs) this.getPrintServiceAttributes().get(PrinterIsAcceptingJobs.class);
	}

	private PrintServiceAttributeSet getPrintServiceAttributes() {
		return this.printService.getAttributes();
	}

	/**
	 * The URL content is declared as plain text in the host encoding, printed with default
	 * attributes and no timeout.
	 */
	public synchronized void imprimir(URL url) throws PrintException {
		SimpleDoc doc = new SimpleDoc(url, javax.print.DocFlavor.URL.TEXT_PLAIN_HOST, null);
		this._imprimir(doc);
	}

	private synchronized void _imprimir(SimpleDoc doc) throws PrintException {
		this._imprimir(doc, null, SEM_TIMEOUT);
	}

	/**
	 * No tray, finishing or timeout.
	 */
	public void imprimirJasperPrint(JasperPrint jp) throws JRException {
		this.imprimirJasperPrint(jp, (MediaTray) null, SEM_TIMEOUT);
	}

	private void imprimirJasperPrint(JasperPrint jp, MediaTray mt, long timeout) throws JRException {
		this.imprimirJasperPrint(jp, mt, timeout, null);
	}

	/**
	 * A null report is ignored without logging. Only the native branch goes through the
	 * synchronized imprimir; the exporter branch runs without taking this instance's lock.
	 */
	private void imprimirJasperPrint(JasperPrint jp, MediaTray mt, long timeout, Finishings finishing) throws JRException {

		if (jp != null) {

			PrintRequestAttributeSet pras = new HashPrintRequestAttributeSet();
			pras.add(this.mediaSizeName);

			OrientationEnum o = jp.getOrientationValue();

			this.setMediaTray(mt, pras);

			this.setFinishings(finishing, pras);

			this.setOrientation(jp, pras, o);

			// The service set holds just this printer's name, so the exporter picks its service by
			// that name.
			PrinterName printerName = new PrinterName(this.printService.getName(), null);
			PrintServiceAttributeSet psas = new HashPrintServiceAttributeSet();
			psas.add(printerName);

			if (this.utilizarImplementacaoJasperParaImpressao) {

				LOGGER.info("Imprimindo usando implementacao do JasperReports...");

				JRPrintServiceExporter exp = new JRPrintServiceExporter();
				exp.setParameter(JRExporterParameter.JASPER_PRINT, jp);
				exp.setParameter(JRPrintServiceExporterParameter.PRINT_REQUEST_ATTRIBUTE_SET, pras);
				exp.setParameter(JRPrintServiceExporterParameter.PRINT_SERVICE_ATTRIBUTE_SET, psas);
				// Both dialogs are off so the export runs without user interaction.
				exp.setParameter(JRPrintServiceExporterParameter.DISPLAY_PAGE_DIALOG, Boolean.FALSE);
				exp.setParameter(JRPrintServiceExporterParameter.DISPLAY_PRINT_DIALOG, Boolean.FALSE);

				if (this.isTimeoutHabilitado(timeout)) {
					LOGGER.info("Exportando COM timeout de " + timeout + " milissegundos");
					this.exportJasperReportComTimeout(exp, timeout);
				} else {
					LOGGER.info("Exportando SEM timeout");
					exp.exportReport();
				}
			} else {
				LOGGER.info("Imprimindo usando implementacao nativa do Java...");

				// The job is named after the report only on the native path.
				pras.add(new JobName(jp.getName(), java.util.Locale.getDefault()));

				// método nativo de impressao do java
				try {
					// The whole report is rendered to PDF in memory and printed through the stream
					// method, which also applies the timeout; a PrintException comes back as a
					// JRException.
					byte[] exportReportToPdf = JasperExportManager.exportReportToPdf(jp);
					this.imprimir(new java.io.ByteArrayInputStream(exportReportToPdf), pras, timeout);
				} catch (PrintException e) {
					throw new JRException("Houve uma falha na hora de solicitar a impressao: ", e);
				}
			}

			LOGGER.debug(String.format("%s - impressao concluida ou enviada para o spool", this.printService.getName()));
		}
	}

	private void setOrientation(JasperPrint jp, PrintRequestAttributeSet pras, OrientationEnum o) {

		// Any orientation other than LANDSCAPE, null included, is requested as portrait.
		if (o == OrientationEnum.LANDSCAPE) {
			LOGGER.debug(String.format("%s - impressao em paisagem: %s", this.printService.getName(), jp.getName()));
			pras.add(OrientationRequested.LANDSCAPE);
		} else {
			LOGGER.debug(String.format("%s - impressao em retrato m: %s", this.printService.getName(), jp.getName()));
			pras.add(OrientationRequested.PORTRAIT);
		}

	}

	private void setFinishings(Finishings finishing, PrintRequestAttributeSet pras) {
		if (finishing != null) {
			pras.add(finishing);
		}
	}

	private void setMediaTray(MediaTray mt, PrintRequestAttributeSet pras) {
		if (mt != null) {
			pras.add(mt);
		}
	}

	/**
	 * Same unwrapping as imprimirComTimeout, with JRException in place of PrintException.
	 */
	private void exportJasperReportComTimeout(JRPrintServiceExporter exp, long timeout) throws JRException {
		try {
			this.executarTaskImpressaoComTimeout(new JasperExporterCallable(exp), timeout);
		} catch (ExecutionException e) {
			if (e.getCause() instanceof JRException) {
				throw (JRException) e.getCause();
			} else {
				throw new JRException(e);
			}
		} catch (TimeoutException e) {
			throw new JRException(e);
		}

	}

	public void imprimirJasperPrint(JasperPrint jp, long timeout) throws JRException {
		this.imprimirJasperPrint(jp, timeout, null);
	}

	public void imprimirJasperPrint(JasperPrint jp, long timeout, Finishings finishing) throws JRException {
		this.imprimirJasperPrint(jp, (MediaTray) null, timeout, finishing);
	}

	public void imprimirJasperPrint(JasperPrint jp, String mt, long timeout) throws JRException {
		this.imprimirJasperPrint(jp, mt, timeout, null);
	}

	/**
	 * A blank or null tray name prints with no tray chosen.
	 */
	public void imprimirJasperPrint(JasperPrint jp, String mt, long timeout, Finishings finishing) throws JRException {
		if (StringUtils.isBlank(mt)) {
			this.imprimirJasperPrint(jp, timeout, finishing);
		} else {
			// The name is trimmed and upper-cased, so " top " selects TOP. Unknown names log a
			// warning and print without choosing a tray, keeping the finishing.
			mt = mt.trim().toUpperCase();
			switch (mt) {
			case "BOTTOM":
				this.imprimirJasperPrint(jp, MediaTray.BOTTOM, timeout, finishing);
				break;
			case "ENVELOPE":
				this.imprimirJasperPrint(jp, MediaTray.ENVELOPE, timeout, finishing);
				break;
			case "LARGE_CAPACITY":
				this.imprimirJasperPrint(jp, MediaTray.LARGE_CAPACITY, timeout, finishing);
				break;
			case "MAIN":
				this.imprimirJasperPrint(jp, MediaTray.MAIN, timeout, finishing);
				break;
			case "MANUAL":
				this.imprimirJasperPrint(jp, MediaTray.MANUAL, timeout, finishing);
				break;
			case "MIDDLE":
				this.imprimirJasperPrint(jp, MediaTray.MIDDLE, timeout, finishing);
				break;
			case "SIDE":
				this.imprimirJasperPrint(jp, MediaTray.SIDE, timeout, finishing);
				break;
			case "TOP":
				this.imprimirJasperPrint(jp, MediaTray.TOP, timeout, finishing);
				break;
			default:
				LOGGER.warn("MediaTray invalida, utilizando a padrao: " + mt);
				this.imprimirJasperPrint(jp, timeout, finishing);
				break;
			}
		}

	}

	/**
	 * true picks the PDFBox printer, false the Java default one; either receives this instance's
	 * service.
	 */
	public void imprimir(File pdf, boolean utilizarApiPdfBox) throws PrintException {
		PDFPrinter printer;
		if (utilizarApiPdfBox) {
			printer = new PDFPrinterPDFBox();
		} else {
			printer = new PDFPrinterJavaDefault();
		}
		printer.print(pdf, this.printService);
	}

	/**
	 * JAVA_CUSTOM and PDFBOX pick their own printers; any other constant falls back to the Java
	 * default printer.
	 */
	public void imprimir(File pdf, NomeAPIImpressao api) throws PrintException {
		PDFPrinter printer;
        switch (api) {
        case JAVA_CUSTOM:
            printer = new PDFPrinterJavaCustom();
            break;
        case PDFBOX:
            printer = new PDFPrinterPDFBox();
            break;
        default:
            printer = new PDFPrinterJavaDefault();
        }
		printer.print(pdf, this.printService);
	}

	/**
	 * The listener is registered on the underlying service itself, for example a
	 * LoggerPrintServiceAttributeListener.
	 */
	public void addPrintServiceAttributeListener(PrintServiceAttributeListener psal) {
		this.printService.addPrintServiceAttributeListener(psal);
	}

}
