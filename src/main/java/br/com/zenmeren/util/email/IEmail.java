package br.com.zenmeren.util.email;

/**
 * Dados de um e-mail a enviar pelo {@link MailManager}.
 */
public interface IEmail {

	enum TipoEmail {
		TEXTO, HTML
	}

	String getAssunto();

	String[] getTo();

	TipoEmail getTipo();
}
