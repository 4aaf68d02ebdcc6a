package br.com.zenmeren.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Utilitarios de datas.
 */
public class Data {

	/**
	 * Minutos inteiros decorridos entre os dois instantes (em milissegundos).
	 */
	public static long calcularMinutos(long inicio, long fim) {
		return TimeUnit.MILLISECONDS.toMinutes(fim - inicio);
	}

	/**
	 * Dias inteiros decorridos de inicio ate fim; negativo se fim vier antes.
	 */
	public static long calculaDiasDiferencaEntreDatas(Date inicio, Date fim) {
		return TimeUnit.MILLISECONDS.toDays(fim.getTime() - inicio.getTime());
	}

	/**
	 * Formata a data com o padrao do SimpleDateFormat, ex.: "yyyy/MM/dd".
	 */
	public static String formatar(Date data, String padrao) {
		return new SimpleDateFormat(padrao).format(data);
	}
}
