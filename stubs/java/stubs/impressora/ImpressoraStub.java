/*
 * STAND-IN: the print service of the stand-in printer (see ImpressoraStubLookup). Each job gets a
 * folder of its own under the system property impressora.stub.pasta (default: impressora-stub in
 * the working folder): stream and URL documents are written there as their bytes (dados.bin),
 * Pageable and Printable documents, which java.awt.print.PrinterJob hands a non-system service,
 * are rendered page by page to pagina-N.png; the attributes requested for the job are listed in
 * atributos.txt, one "category=value" a line.
 */
package stubs.impressora;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;
import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.ServiceUIFactory;
import javax.print.attribute.Attribute;
import javax.print.attribute.AttributeSet;
import javax.print.attribute.HashPrintJobAttributeSet;
import javax.print.attribute.HashPrintServiceAttributeSet;
import javax.print.attribute.PrintJobAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.PrintServiceAttribute;
import javax.print.attribute.PrintServiceAttributeSet;
import javax.print.attribute.standard.PrinterIsAcceptingJobs;
import javax.print.attribute.standard.PrinterName;
import javax.print.attribute.standard.PrinterState;
import javax.print.event.PrintJobAttributeListener;
import javax.print.event.PrintJobEvent;
import javax.print.event.PrintJobListener;
import javax.print.event.PrintServiceAttributeListener;

public class ImpressoraStub implements PrintService {

	private static final DocFlavor[] FLAVORS = {DocFlavor.INPUT_STREAM.AUTOSENSE, DocFlavor.URL.TEXT_PLAIN_HOST,
			DocFlavor.SERVICE_FORMATTED.PAGEABLE, DocFlavor.SERVICE_FORMATTED.PRINTABLE};

	private final PrintServiceAttributeSet atributos = new HashPrintServiceAttributeSet();

	ImpressoraStub(String nome) {
		atributos.add(new PrinterName(nome, null));
		atributos.add(PrinterState.IDLE);
		atributos.add(PrinterIsAcceptingJobs.ACCEPTING_JOBS);
	}

	@Override
	public String getName() {
		return ((PrinterName) atributos.get(PrinterName.class)).getValue();
	}

	@Override
	public DocPrintJob createPrintJob() {
		return new Trabalho();
	}

	/** The stand-in's state never changes, so there is nothing to tell a listener. */
	@Override
	public void addPrintServiceAttributeListener(PrintServiceAttributeListener listener) {
	}

	@Override
	public void removePrintServiceAttributeListener(PrintServiceAttributeListener listener) {
	}

	@Override
	public PrintServiceAttributeSet getAttributes() {
		return new HashPrintServiceAttributeSet(atributos);
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T extends PrintServiceAttribute> T getAttribute(Class<T> category) {
		return (T) atributos.get(category);
	}

	@Override
	public DocFlavor[] getSupportedDocFlavors() {
		return FLAVORS.clone();
	}

	@Override
	public boolean isDocFlavorSupported(DocFlavor flavor) {
		return List.of(FLAVORS).contains(flavor);
	}

	@Override
	public Class<?>[] getSupportedAttributeCategories() {
		// No category is reported as supported, so a caller that checks categories before printing
		// finds none, though a real service lists those it handles.
		return new Class<?>[0];
	}

	@Override
	public boolean isAttributeCategorySupported(Class<? extends Attribute> category) {
		return false;
	}

	@Override
	public Object getDefaultAttributeValue(Class<? extends Attribute> category) {
		return null;
	}

	@Override
	public Object getSupportedAttributeValues(Class<? extends Attribute> category, DocFlavor flavor,
			AttributeSet attributes) {
		return null;
	}

	@Override
	public boolean isAttributeValueSupported(Attribute attrval, DocFlavor flavor, AttributeSet attributes) {
		return false;
	}

	/** Requested attributes are not checked: the stand-in prints whatever it is given. */
	@Override
	public AttributeSet getUnsupportedAttributes(DocFlavor flavor, AttributeSet attributes) {
		return null;
	}

	@Override
	public ServiceUIFactory getServiceUIFactory() {
		return null;
	}

	@Override
	public String toString() {
		return getName();
	}

	private class Trabalho implements DocPrintJob {

		private final List<PrintJobListener> listeners = new CopyOnWriteArrayList<>();

		@Override
		public PrintService getPrintService() {
			return ImpressoraStub.this;
		}

		@Override
		public PrintJobAttributeSet getAttributes() {
			// A fresh empty set on every call, so a caller never sees a job name or job state
			// here.
			return new HashPrintJobAttributeSet();
		}

		@Override
		public void addPrintJobListener(PrintJobListener listener) {
			listeners.add(listener);
		}

		@Override
		public void removePrintJobListener(PrintJobListener listener) {
			listeners.remove(listener);
		}

		@Override
		public void addPrintJobAttributeListener(PrintJobAttributeListener listener, PrintJobAttributeSet attributes) {
		}

		@Override
		public void removePrintJobAttributeListener(PrintJobAttributeListener listener) {
		}

		@Override
		public void print(Doc doc, PrintRequestAttributeSet attributes) throws PrintException {
			try {
				Path pasta = Files.createDirectories(Path.of(System.getProperty("impressora.stub.pasta", "impressora-stub")));
				File trabalho = Files.createTempDirectory(pasta, "trabalho-").toFile();
				StringBuilder pedido = new StringBuilder();
				// The requested attributes are only listed in atributos.txt, never applied:
				// copies, media size and the like change nothing here, unlike a real printer,
				// which prints as they ask.
				for (Attribute atributo : attributes == null ? new Attribute[0] : attributes.toArray()) {
					pedido.append(atributo.getName()).append('=').append(atributo).append('\n');
				}
				Files.writeString(new File(trabalho, "atributos.txt").toPath(), pedido);
				Object dados = doc.getPrintData();
				if (dados instanceof Pageable) {
					Pageable pageable = (Pageable) dados;
					for (int i = 0; i < pageable.getNumberOfPages() || pageable.getNumberOfPages() == Pageable.UNKNOWN_NUMBER_OF_PAGES; i++) {
						if (!renderizar(pageable.getPrintable(i), pageable.getPageFormat(i), i, trabalho)) {
							break;
						}
					}
				} else if (dados instanceof Printable) {
					// A Printable always gets a default PageFormat here, whatever media the
					// request named, while a real service lays the page out for the requested
					// media.
					for (int i = 0; renderizar((Printable) dados, new PageFormat(), i, trabalho); i++) {
					}
				} else if (dados instanceof URL || dados instanceof InputStream) {
					try (InputStream is = dados instanceof URL ? ((URL) dados).openStream() : (InputStream) dados) {
						Files.copy(is, new File(trabalho, "dados.bin").toPath(), StandardCopyOption.REPLACE_EXISTING);
					}
				} else {
					throw new PrintException("Documento nao suportado: " + doc.getDocFlavor());
				}
			} catch (Exception e) {
				avisar(PrintJobEvent.JOB_FAILED);
				throw e instanceof PrintException ? (PrintException) e : new PrintException(e);
			}
			avisar(PrintJobEvent.DATA_TRANSFER_COMPLETE);
			avisar(PrintJobEvent.JOB_COMPLETE);
			avisar(PrintJobEvent.NO_MORE_EVENTS);
		}

		/** Renders one page at 72 dpi; false when the Printable has no such page. */
		private boolean renderizar(Printable printable, PageFormat formato, int pagina, File trabalho) throws Exception {
			BufferedImage imagem = new BufferedImage((int) formato.getWidth(), (int) formato.getHeight(),
					BufferedImage.TYPE_INT_RGB);
			Graphics2D g = imagem.createGraphics();
			g.setColor(Color.WHITE);
			g.fillRect(0, 0, imagem.getWidth(), imagem.getHeight());
			g.setColor(Color.BLACK);
			int resultado = printable.print(g, formato, pagina);
			g.dispose();
			if (resultado == Printable.NO_SUCH_PAGE) {
				return false;
			}
			ImageIO.write(imagem, "png", new File(trabalho, "pagina-" + (pagina + 1) + ".png"));
			return true;
		}

		private void avisar(int motivo) {
			PrintJobEvent evento = new PrintJobEvent(this, motivo);
			for (PrintJobListener listener : listeners) {
				switch (motivo) {
				case PrintJobEvent.JOB_FAILED:
					listener.printJobFailed(evento);
					break;
				case PrintJobEvent.DATA_TRANSFER_COMPLETE:
					listener.printDataTransferCompleted(evento);
					break;
				case PrintJobEvent.JOB_COMPLETE:
					listener.printJobCompleted(evento);
					break;
				default:
					listener.printJobNoMoreEvents(evento);
				}
			}
		}
	}
}
