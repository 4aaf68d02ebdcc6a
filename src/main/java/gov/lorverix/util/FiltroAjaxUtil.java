package gov.lorverix.util;

import java.util.ArrayList;
import java.util.StringTokenizer;

import org.apache.commons.lang3.StringUtils;

/**
 * Utilidades para montar filtros de Ajax facilmente.
 */
public class FiltroAjaxUtil {
	
	private static final String[] EMPTY_STRING_ARRAY = new String[0];
	
	
	public static String[] tokenizarQuery(String query) {
		// Wraps each word in % for LIKE matching anywhere. Default delimiters are space, comma,
		// hyphen and plus.
		return tokenizarQuery(query, "%", "%",  " ,-+");
	}
	
	/**
	 * Tokeniza uma string a partir de qualquer um dos caracteres especificados no delim.
	 * @param query String a ser tokenizada.
	 * @param prefix Prefixo do token. Pode ser nulo.
	 * @param sufix Sufixo do token. Pode ser nulo.
	 * @param delim Caracteres que especificam a string de delimitadores.
	 * @return array de String com todos os tokens.
	 */
	public static String[] tokenizarQuery(String query, String prefix, String sufix, String delim) {
		if(StringUtils.isEmpty(query)) {
			return EMPTY_STRING_ARRAY;
		}
		// StringTokenizer skips runs of delimiters, so no empty tokens appear. For example, "a,,b"
		// gives "%a%" and "%b%". A query made only of delimiters returns an empty array.
		StringTokenizer tok = new StringTokenizer(query, delim);
		ArrayList<String> list = new ArrayList<String>(10);
		while(tok.hasMoreTokens()) {
			StringBuffer sb = new StringBuffer();
			if(prefix != null)
				sb.append(prefix);
			sb.append(tok.nextToken());
			if(sufix != null)
				sb.append(sufix);
			list.add(sb.toString());
		}
		return list.toArray(new String[list.size()]);
	}
	
	public static String montarQueryDescricao(String query) {
		return montarQueryDescricao(query, " ,-+");
	}
	
	/**
	 * Monta uma query abrangente para o modo de busca do Ajax.
	 * Este método é usado em filtros de Ajax onde o usuário pode digitar algo pra filtrar uma busca e o filtro eh encontrar todas as descricoes que contenha a palavra digitada.
	 * = Observação: o trim nao é importante especificar, pois já não permite tokens em branco.   
	 * <p/>Caso não seja especificado nenhuma String em query, o método retorna simplesmente %, na expectativa de buscar tudo.
	 * @param query String fornecida pelo usuário para servir de palavras chaves para busca a partir da descrição. Ex: Posto Ipiranga.
	 * @param delim Caracteres de separação das palavras chaves na busca do Ajax.
	 * @return Exemplo, se a String query fornecer "Posto Ipiranga", o método fornecerá %Posto%Ipiranga%.
	 */
	public static String montarQueryDescricao(String query, String delim) {
		if(StringUtils.isBlank(query)) {
			return  "%";
		}
		StringBuffer sb = new StringBuffer(query.length() + 10);
		// Words keep their order, so a LIKE on the result matches them only in that sequence. For
		// example, "a-b+c" gives "%a%b%c%", and "--" gives "%".
		StringTokenizer tok = new StringTokenizer(query, delim);
		while(tok.hasMoreTokens()) {
			sb.append('%').append(tok.nextToken());
		}
		sb.append('%');
		return sb.toString();
	}
}
