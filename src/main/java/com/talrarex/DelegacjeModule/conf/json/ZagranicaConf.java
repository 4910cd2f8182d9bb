package com.talrarex.DelegacjeModule.conf.json;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Konfiguracja dla delegacji zagranicznej (sekcja "zagranica")
 */
public class ZagranicaConf {

	/**
	 * Kraj -> [kod waluty w tabelach NBP, stawka diety w walucie, limit na nocleg w walucie]
	 */
	@SerializedName("dieta")
	private Map<String, String[]> dieta = new HashMap<String, String[]>();

	/**
	 * Sposób wyboru daty kursu walut (Kurs.wybierzDateKursu)
	 */
	@SerializedName("kurs_do_obliczen")
	private Map<String, String> kurs_do_obliczen = new HashMap<String, String>();

	/**
	 * Środki transportu (samolot), dla których nie jest potrzebny czas przekroczenia granicy
	 */
	@SerializedName("granica_odrazu")
	private Set<String> granica_odrazu = new HashSet<String>();

	@SerializedName("wysokosc_diety_gdy_pracodawca_zapewnil_posilek")
	private Double wysokosc_diety_gdy_pracodawca_zapewnil_posilek;

	public Map<String, String[]> getDieta() {
		return dieta;
	}

	public Map<String, String> getKurs_do_obliczen() {
		return kurs_do_obliczen;
	}

	public Set<String> getGranica_odrazu() {
		return granica_odrazu;
	}

	public Double getWysokosc_diety_gdy_pracodawca_zapewnil_posilek() {
		return wysokosc_diety_gdy_pracodawca_zapewnil_posilek;
	}
}
