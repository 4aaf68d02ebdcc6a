package br.com.zenmeren.util.email;

import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Configuracao do servidor SMTP e criacao das mensagens enviadas por ele.
 */
public class SimpleMail {

	private final String host;
	private final String remetente;
	private final String user;
	private final String senha;
	private final int porta;
	private final boolean usarSsl;
	private final boolean usarTls;
	private final boolean usarStartTls;

	public SimpleMail(String host, String remetente, String user, String senha, int porta, boolean usarSsl,
			boolean usarTls, boolean usarStartTls) {
		this.host = host;
		this.remetente = remetente;
		this.user = user;
		this.senha = senha;
		this.porta = porta;
		this.usarSsl = usarSsl;
		this.usarTls = usarTls;
		this.usarStartTls = usarStartTls;
	}

	/**
	 * Mensagem vazia, com o remetente, numa sessao SMTP deste servidor (autenticada quando ha
	 * usuario).
	 */
	MimeMessage novaMensagem() throws MessagingException {
		Properties props = new Properties();
		props.put("mail.smtp.host", host);
		props.put("mail.smtp.port", String.valueOf(porta));
		props.put("mail.smtp.ssl.enable", String.valueOf(usarSsl));
		props.put("mail.smtp.starttls.enable", String.valueOf(usarStartTls || usarTls));
		props.put("mail.smtp.starttls.required", String.valueOf(usarTls));
		props.put("mail.smtp.auth", String.valueOf(user != null));
		Session session = Session.getInstance(props, new Authenticator() {
			@Override
			protected PasswordAuthentication getPasswordAuthentication() {
				return new PasswordAuthentication(user, senha);
			}
		});
		MimeMessage mensagem = new MimeMessage(session);
		mensagem.setFrom(new InternetAddress(remetente));
		return mensagem;
	}
}
