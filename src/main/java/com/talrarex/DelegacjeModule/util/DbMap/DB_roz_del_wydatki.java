/*
 * Maps one expense of a settlement; it has no parent or position field, as the wydatki mapping in
 * DB_roz_del fills nr_delegacji and pozycja.
 */
package com.talrarex.DelegacjeModule.util.DbMap;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Wydatek delegacji
 */
@Entity
@Table(name = "db_roz_del_wydatki")
public class DB_roz_del_wydatki {
	/**
	 * Generated identity key, null until insert.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private String nazwa_wydatku;
	private String rodzaj_wydatku;
	/**
	 * Currency and date are plain strings with no format enforced.
	 */
	private String waluta;
	private String data;
	/**
	 * Boxed Doubles, so amount, rate and PLN amount may each be null; koszt_pln is stored, not
	 * computed from koszt and kurs here.
	 */
	private Double koszt;
	private Double kurs;
	private Double koszt_pln;

	public String getNazwa_wydatku() {
		return nazwa_wydatku;
	}

	public void setNazwa_wydatku(String nazwa_wydatku) {
		this.nazwa_wydatku = nazwa_wydatku;
	}

	public String getRodzaj_wydatku() {
		return rodzaj_wydatku;
	}

	public void setRodzaj_wydatku(String rodzaj_wydatku) {
		this.rodzaj_wydatku = rodzaj_wydatku;
	}

	public String getWaluta() {
		return waluta;
	}

	public void setWaluta(String waluta) {
		this.waluta = waluta;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public Double getKoszt() {
		return koszt;
	}

	public void setKoszt(Double koszt) {
		this.koszt = koszt;
	}

	public Double getKurs() {
		return kurs;
	}

	public void setKurs(Double kurs) {
		this.kurs = kurs;
	}

	public Double getKoszt_pln() {
		return koszt_pln;
	}

	public void setKoszt_pln(Double koszt_pln) {
		this.koszt_pln = koszt_pln;
	}
}
