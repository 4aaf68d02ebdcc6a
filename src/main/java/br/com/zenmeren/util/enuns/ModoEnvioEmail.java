package br.com.zenmeren.util.enuns;

/**
 * Como o {@link br.com.zenmeren.util.email.MailManager} envia: na propria thread, ou em segundo
 * plano com a mensagem ja montada em memoria.
 */
public enum ModoEnvioEmail {
	SINCRONO, ASSINCRONO_MEMORIA
}
