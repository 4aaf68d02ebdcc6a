/*
 * Logs at trace level each batch of attribute changes a print service reports, writing every
 * changed attribute as its category's canonical name and its value.
 */
package gov.lorverix.util;

import javax.print.attribute.Attribute;
import javax.print.event.PrintServiceAttributeEvent;
import javax.print.event.PrintServiceAttributeListener;

import org.apache.log4j.Logger;

public class LoggerPrintServiceAttributeListener implements PrintServiceAttributeListener {

	private static final Logger LOG = Logger.getLogger(LoggerPrintServiceAttributeListener.class);

	@Override
	public void attributeUpdate(PrintServiceAttributeEvent psae) {
		LOG.trace(String.format("O print service '%s' mudou um ou mais atributo(s) de seu status: { %s }", psae.getPrintService(),
				this.formatarAtributos(psae)));
	}

	/**
	 * Each entry ends with " |"; an event with no attributes yields an empty string.
	 */
	private String formatarAtributos(PrintServiceAttributeEvent psae) {
		StringBuilder sb = new StringBuilder();
		for (Attribute attrib : psae.getAttributes().toArray()) {
			sb.append(" key = '").append(attrib.getCategory().getCanonicalName()).append("', value = '").append(attrib).append("' |");
		}

		return sb.toString();
	}

}
