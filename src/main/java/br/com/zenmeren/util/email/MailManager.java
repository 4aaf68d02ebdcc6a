package br.com.zenmeren.util.email;

import br.com.zenmeren.exception.FalhaEmailException;
import br.com.zenmeren.util.enuns.ModoEnvioEmail;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.util.Map;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.log4j.Logger;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;

/**
 * Monta o corpo de um e-mail a partir de um template Velocity do classpath e o envia pelo
 * servidor do {@link SimpleMail}.
 */
public class MailManager {

	private static final Logger LOG = Logger.getLogger(MailManager.class);

	private static final VelocityEngine VELOCITY = new VelocityEngine();

	static {
		Properties props = new Properties();
		props.put("resource.loader", "class");
		props.put("class.resource.loader.class", "org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader");
		props.put("runtime.log.logsystem.class", "org.apache.velocity.runtime.log.Log4JLogChute");
		props.put("runtime.log.logsystem.log4j.logger", "org.apache.velocity");
		VELOCITY.init(props);
	}

	private final SimpleMail simpleMail;

	private ModoEnvioEmail modoEnvioEmail = ModoEnvioEmail.SINCRONO;

	public MailManager(SimpleMail simpleMail) {
		this.simpleMail = simpleMail;
	}

	public void setModoEnvioEmail(ModoEnvioEmail modoEnvioEmail) {
		this.modoEnvioEmail = modoEnvioEmail;
	}

	/**
	 * Renderiza o template com os parametros e envia o e-mail. No modo ASSINCRONO_MEMORIA a
	 * mensagem eh montada aqui e enviada em segundo plano; uma falha no envio eh so registrada.
	 * 
	 * @param anexos arquivos anexados; pode ser null.
	 */
	public void enviarEmail(IEmail email, String template, File[] anexos, Map<String, Object> parametros)
			throws FalhaEmailException {
		final MimeMessage mensagem;
		try {
			StringWriter corpo = new StringWriter();
			VELOCITY.mergeTemplate(template, "UTF-8", new VelocityContext(parametros), corpo);

			mensagem = simpleMail.novaMensagem();
			mensagem.setSubject(email.getAssunto(), "UTF-8");
			for (String to : email.getTo()) {
				mensagem.addRecipient(Message.RecipientType.TO, new InternetAddress(to.trim()));
			}
			MimeMultipart conteudo = new MimeMultipart();
			MimeBodyPart texto = new MimeBodyPart();
			if (email.getTipo() == IEmail.TipoEmail.HTML) {
				texto.setContent(corpo.toString(), "text/html; charset=UTF-8");
			} else {
				texto.setText(corpo.toString(), "UTF-8");
			}
			conteudo.addBodyPart(texto);
			if (anexos != null) {
				for (File anexo : anexos) {
					MimeBodyPart parte = new MimeBodyPart();
					parte.attachFile(anexo);
					conteudo.addBodyPart(parte);
				}
			}
			mensagem.setContent(conteudo);
		} catch (MessagingException | IOException | RuntimeException e) {
			throw new FalhaEmailException("Falha ao montar o e-mail '" + email.getAssunto() + "'", e);
		}

		if (modoEnvioEmail == ModoEnvioEmail.ASSINCRONO_MEMORIA) {
			Thread envio = new Thread(() -> {
				try {
					Transport.send(mensagem);
				} catch (MessagingException e) {
					LOG.error("Falha ao enviar o e-mail '" + email.getAssunto() + "'", e);
				}
			}, "EnvioEmail");
			envio.start();
		} else {
			try {
				Transport.send(mensagem);
			} catch (MessagingException e) {
				throw new FalhaEmailException("Falha ao enviar o e-mail '" + email.getAssunto() + "'", e);
			}
		}
	}
}
