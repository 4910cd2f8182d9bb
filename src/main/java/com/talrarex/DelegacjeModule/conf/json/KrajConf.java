/*
 * Read-only holder for domestic rates, filled by Gson from the JSON keys named in the annotations;
 * the class exposes only getters, so values change only by parsing again.
 */
package com.talrarex.DelegacjeModule.conf.json;

import com.google.gson.annotations.SerializedName;

/**
 * Konfiguracja dla delegacji krajowej (sekcja "kraj")
 */
public class KrajConf {

	@SerializedName("dieta")
	private double dieta;

	/**
	 * Boxed, so a missing key stays null here while the primitive rates fall back to 0.0.
	 */
	@SerializedName("wysokosc_diety_gdy_pracodawca_zapewnil_posilek")
	private Double wysokosc_diety_gdy_pracodawca_zapewnil_posilek;

	@SerializedName("ryczalt_komunikacja_miejska")
	private double ryczalt_komunikacja_miejska;

	@SerializedName("ryczalt_nocleg")
	private double ryczalt_nocleg;

	public double getDieta() {
		return dieta;
	}

	public Double getWysokosc_diety_gdy_pracodawca_zapewnil_posilek() {
		return wysokosc_diety_gdy_pracodawca_zapewnil_posilek;
	}

	public double getRyczalt_komunikacja_miejska() {
		return ryczalt_komunikacja_miejska;
	}

	public double getRyczalt_nocleg() {
		return ryczalt_nocleg;
	}
}
