/*
 * Checked exception carrying a byte array and a delay in milliseconds. Both are stored by
 * reference without checks, so either may be null.
 */
package gov.lorverix.util.pdes;

public class AtrasarProcessamentoException extends Exception {
	
	private static final long serialVersionUID = -6114490338325643738L;
	
	private final byte [] content;

	private final Long delayMs;
	
	public AtrasarProcessamentoException(byte [] content, Long delayMs) {
		this.content = content;
		this.delayMs = delayMs;
	}

	public byte[] getContent() {
		return content;
	}

	public Long getDelayMs() {
		return delayMs;
	}
	
}
