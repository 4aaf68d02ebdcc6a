/*
 * Maps paper names to javax.print MediaSizeName values, with A4 as the fallback for any unmatched
 * lookup. The constructor stores "" for a blank name and ISO_A4 for a null media. Both lookups
 * scan values() in declaration order and return the first match.
 */
package gov.lorverix.util;

import java.util.ArrayList;
import java.util.List;

import javax.print.attribute.standard.MediaSizeName;

import org.apache.commons.lang3.StringUtils;

public enum TIPO_PAPEL {

	A4("A4", MediaSizeName.ISO_A4)
	, B0("B0", MediaSizeName.ISO_B0)
	;

	private final String nome;
	private final MediaSizeName mediaSizeName;
	
	TIPO_PAPEL(String nome, MediaSizeName mediaSizeName){
		if(StringUtils.isBlank(nome)){
			this.nome = "";
		} else {
			this.nome = nome;
		}
		
		if(mediaSizeName == null){
			this.mediaSizeName = MediaSizeName.ISO_A4;
		} else {
			this.mediaSizeName = mediaSizeName;
		}
	}
	
	/**
	 * Matching ignores case: "b0" gives B0. Null or "Carta" match nothing and give A4.
	 */
	public static TIPO_PAPEL fromNome(String nome){
		for (TIPO_PAPEL tipo : TIPO_PAPEL.values()) {
			if(tipo.getNome().equalsIgnoreCase(nome)){
				return tipo;
			}
		}
		return padrao();
	}
	
	public String getNome() {
		return nome;
	}
	
	public static TIPO_PAPEL padrao(){
		return TIPO_PAPEL.A4;
	}

	public static TIPO_PAPEL fromMediaSizeName(
			MediaSizeName mediaSizeName) {
		
		for (TIPO_PAPEL tipo : TIPO_PAPEL.values()) {
			// A null argument never equals a stored media, so it yields A4.
			if(tipo.getMediaSizeName().equals(mediaSizeName))
				return tipo;
		}
		
		return padrao();
	}

	public MediaSizeName getMediaSizeName() {
		return mediaSizeName;
	}

	/**
	 * Builds a new list on each call, here ["A4", "B0"].
	 */
	public static List<String> stringValues() {
		List<String> stringValues = new ArrayList<>();
		for (TIPO_PAPEL tipoPapel : TIPO_PAPEL.values()) {
			stringValues.add(tipoPapel.getNome());
		}
		return stringValues;
	}

}
