package br.com.zenmeren.util.email;

/**
 * Implementacao simples de {@link IEmail}, preenchida por setters.
 */
public class IEmailAdapter implements IEmail {

	private String assunto;

	private String[] to;

	private TipoEmail tipo = TipoEmail.TEXTO;

	@Override
	public String getAssunto() {
		return assunto;
	}

	public void setAssunto(String assunto) {
		this.assunto = assunto;
	}

	@Override
	public String[] getTo() {
		return to;
	}

	public void setTo(String[] to) {
		this.to = to;
	}

	@Override
	public TipoEmail getTipo() {
		return tipo;
	}

	public void setTipo(TipoEmail tipo) {
		this.tipo = tipo;
	}
}
