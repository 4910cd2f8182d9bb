/*
 * Maps one leg of a settlement's route with departure and arrival details, transport, border
 * crossing and distance. Like the other child tables it has no parent or position field; the trasa
 * mapping in DB_roz_del fills nr_delegacji and pozycja.
 */
package com.talrarex.DelegacjeModule.util.DbMap;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Odcinek trasy delegacji
 */
@Entity
@Table(name = "db_roz_del_trasa")
public class DB_roz_del_trasa {
	/**
	 * Generated identity key, null until the row is inserted; legs are told apart by it, not by
	 * lp.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * Ordinal stored as ordinary data; list order lives in pozycja, so the two can disagree if
	 * only one is updated.
	 */
	private int lp;
	private String wyjazd_kraj;
	private String wyjazd_miejscowosc;
	/**
	 * Date and hour are separate strings, so any time comparison or duration must parse and join
	 * them first.
	 */
	private String wyjazd_data;
	private String wyjazd_godzina;
	private String przyjazd_kraj;
	private String przyjazd_miejscowosc;
	private String przyjazd_data;
	private String przyjazd_godzina;
	/**
	 * Leg-level transport, separate from the settlement-wide srodek_transportu and sr_lokomocji in
	 * DB_roz_del.
	 */
	private String srodek_transportu;
	/**
	 * Border-crossing date and hour are optional in this mapping and may stay null.
	 */
	private String data_przekroczenia_granicy;
	private String godzina_przekroczenia_granicy;
	/**
	 * Primitive double: a leg with no distance set stores 0.0.
	 */
	private double km;

	public int getLp() {
		return lp;
	}

	public void setLp(int lp) {
		this.lp = lp;
	}

	public String getWyjazd_kraj() {
		return wyjazd_kraj;
	}

	public void setWyjazd_kraj(String wyjazd_kraj) {
		this.wyjazd_kraj = wyjazd_kraj;
	}

	public String getWyjazd_miejscowosc() {
		return wyjazd_miejscowosc;
	}

	public void setWyjazd_miejscowosc(String wyjazd_miejscowosc) {
		this.wyjazd_miejscowosc = wyjazd_miejscowosc;
	}

	public String getWyjazd_data() {
		return wyjazd_data;
	}

	public void setWyjazd_data(String wyjazd_data) {
		this.wyjazd_data = wyjazd_data;
	}

	public String getWyjazd_godzina() {
		return wyjazd_godzina;
	}

	public void setWyjazd_godzina(String wyjazd_godzina) {
		this.wyjazd_godzina = wyjazd_godzina;
	}

	public String getPrzyjazd_kraj() {
		return przyjazd_kraj;
	}

	public void setPrzyjazd_kraj(String przyjazd_kraj) {
		this.przyjazd_kraj = przyjazd_kraj;
	}

	public String getPrzyjazd_miejscowosc() {
		return przyjazd_miejscowosc;
	}

	public void setPrzyjazd_miejscowosc(String przyjazd_miejscowosc) {
		this.przyjazd_miejscowosc = przyjazd_miejscowosc;
	}

	public String getPrzyjazd_data() {
		return przyjazd_data;
	}

	public void setPrzyjazd_data(String przyjazd_data) {
		this.przyjazd_data = przyjazd_data;
	}

	public String getPrzyjazd_godzina() {
		return przyjazd_godzina;
	}

	public void setPrzyjazd_godzina(String przyjazd_godzina) {
		this.przyjazd_godzina = przyjazd_godzina;
	}

	public String getSrodek_transportu() {
		return srodek_transportu;
	}

	public void setSrodek_transportu(String srodek_transportu) {
		this.srodek_transportu = srodek_transportu;
	}

	public String getData_przekroczenia_granicy() {
		return data_przekroczenia_granicy;
	}

	public void setData_przekroczenia_granicy(String data_przekroczenia_granicy) {
		this.data_przekroczenia_granicy = data_przekroczenia_granicy;
	}

	public String getGodzina_przekroczenia_granicy() {
		return godzina_przekroczenia_granicy;
	}

	public void setGodzina_przekroczenia_granicy(String godzina_przekroczenia_granicy) {
		this.godzina_przekroczenia_granicy = godzina_przekroczenia_granicy;
	}

	public double getKm() {
		return km;
	}

	public void setKm(double km) {
		this.km = km;
	}
}
