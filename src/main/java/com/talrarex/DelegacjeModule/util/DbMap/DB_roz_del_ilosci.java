/*
 * Maps one row of quantities and derived per-diem figures for a settlement. The class has no field
 * for its parent or position: the ilosci mapping in DB_roz_del fills the nr_delegacji and pozycja
 * columns, so a row is tied to a settlement only through that list. Meal counts are primitive
 * ints, while most counts and amounts are boxed and may be null.
 */
package com.talrarex.DelegacjeModule.util.DbMap;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Ilościowe dane rozliczenia delegacji, jeden wiersz na kraj
 */
@Entity
@Table(name = "db_roz_del_ilosci")
public class DB_roz_del_ilosci {
	/**
	 * Surrogate key from a database identity column, null until insert; IDENTITY makes Hibernate
	 * insert at once on save to learn the key, so JDBC batching of inserts is not available for
	 * this table.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private String kraj;
	/**
	 * Kept as a string, not a boolean or number; no allowed values are enforced here.
	 */
	private String calodobowe_wyzywienie;
	private String waluta;
	/**
	 * The rate date is a string like the other dates; the rate itself is stored separately in
	 * kurs_walutowy.
	 */
	private String data_kursu;
	/**
	 * Integer rather than int, so a count that was never set is stored as null, not 0.
	 */
	private Integer niezapewnione_doby_komunikacji_miejskiej;
	private Integer niezapewnione_noclegi;
	/**
	 * Primitive ints: a meal count that was never set is 0 and can never be null.
	 */
	private int zapewnione_sniadania;
	private int zapewnione_obiady;
	private int zapewnione_kolacje;
	private Double niezapewnione_przejazdy_do_z_dworca;
	/**
	 * Boxed Doubles from here on: each may be null, which the column keeps distinct from 0.0. The
	 * _bez_rycz fields are separate columns beside their counterparts and are not derived from
	 * them by this class.
	 */
	private Double dieta_w_walucie_kraju;
	private Double dieta_w_walucie_kraju_bez_rycz;
	/**
	 * A Double, so fractional counts of per-diems can be stored.
	 */
	private Double ilosc_diet;
	private Double ilosc_diet_bez_rycz;
	private Double stawka_diety;
	private Double kurs_walutowy;
	private Double ryczalt_doby_kom_miejskiej;
	private Double ryczalt_noclegi;
	private Double ryczalt_przejazdy_do_z_dworca;
	/**
	 * Primitive long, so it reads 0 when never set, unlike the boxed amounts above.
	 */
	private long minuty_w_delegacji;

	public String getKraj() {
		return kraj;
	}

	public void setKraj(String kraj) {
		this.kraj = kraj;
	}

	public String getCalodobowe_wyzywienie() {
		return calodobowe_wyzywienie;
	}

	public void setCalodobowe_wyzywienie(String calodobowe_wyzywienie) {
		this.calodobowe_wyzywienie = calodobowe_wyzywienie;
	}

	public String getWaluta() {
		return waluta;
	}

	public void setWaluta(String waluta) {
		this.waluta = waluta;
	}

	public String getData_kursu() {
		return data_kursu;
	}

	public void setData_kursu(String data_kursu) {
		this.data_kursu = data_kursu;
	}

	public Integer getNiezapewnione_doby_komunikacji_miejskiej() {
		return niezapewnione_doby_komunikacji_miejskiej;
	}

	public void setNiezapewnione_doby_komunikacji_miejskiej(Integer niezapewnione_doby_komunikacji_miejskiej) {
		this.niezapewnione_doby_komunikacji_miejskiej = niezapewnione_doby_komunikacji_miejskiej;
	}

	public Integer getNiezapewnione_noclegi() {
		return niezapewnione_noclegi;
	}

	public void setNiezapewnione_noclegi(Integer niezapewnione_noclegi) {
		this.niezapewnione_noclegi = niezapewnione_noclegi;
	}

	public int getZapewnione_sniadania() {
		return zapewnione_sniadania;
	}

	public void setZapewnione_sniadania(int zapewnione_sniadania) {
		this.zapewnione_sniadania = zapewnione_sniadania;
	}

	public int getZapewnione_obiady() {
		return zapewnione_obiady;
	}

	public void setZapewnione_obiady(int zapewnione_obiady) {
		this.zapewnione_obiady = zapewnione_obiady;
	}

	public int getZapewnione_kolacje() {
		return zapewnione_kolacje;
	}

	public void setZapewnione_kolacje(int zapewnione_kolacje) {
		this.zapewnione_kolacje = zapewnione_kolacje;
	}

	public Double getNiezapewnione_przejazdy_do_z_dworca() {
		return niezapewnione_przejazdy_do_z_dworca;
	}

	public void setNiezapewnione_przejazdy_do_z_dworca(Double niezapewnione_przejazdy_do_z_dworca) {
		this.niezapewnione_przejazdy_do_z_dworca = niezapewnione_przejazdy_do_z_dworca;
	}

	public Double getDieta_w_walucie_kraju() {
		return dieta_w_walucie_kraju;
	}

	public void setDieta_w_walucie_kraju(Double dieta_w_walucie_kraju) {
		this.dieta_w_walucie_kraju = dieta_w_walucie_kraju;
	}

	public Double getDieta_w_walucie_kraju_bez_rycz() {
		return dieta_w_walucie_kraju_bez_rycz;
	}

	public void setDieta_w_walucie_kraju_bez_rycz(Double dieta_w_walucie_kraju_bez_rycz) {
		this.dieta_w_walucie_kraju_bez_rycz = dieta_w_walucie_kraju_bez_rycz;
	}

	public Double getIlosc_diet() {
		return ilosc_diet;
	}

	public void setIlosc_diet(Double ilosc_diet) {
		this.ilosc_diet = ilosc_diet;
	}

	public Double getIlosc_diet_bez_rycz() {
		return ilosc_diet_bez_rycz;
	}

	public void setIlosc_diet_bez_rycz(Double ilosc_diet_bez_rycz) {
		this.ilosc_diet_bez_rycz = ilosc_diet_bez_rycz;
	}

	public Double getStawka_diety() {
		return stawka_diety;
	}

	public void setStawka_diety(Double stawka_diety) {
		this.stawka_diety = stawka_diety;
	}

	public Double getKurs_walutowy() {
		return kurs_walutowy;
	}

	public void setKurs_walutowy(Double kurs_walutowy) {
		this.kurs_walutowy = kurs_walutowy;
	}

	public Double getRyczalt_doby_kom_miejskiej() {
		return ryczalt_doby_kom_miejskiej;
	}

	public void setRyczalt_doby_kom_miejskiej(Double ryczalt_doby_kom_miejskiej) {
		this.ryczalt_doby_kom_miejskiej = ryczalt_doby_kom_miejskiej;
	}

	public Double getRyczalt_noclegi() {
		return ryczalt_noclegi;
	}

	public void setRyczalt_noclegi(Double ryczalt_noclegi) {
		this.ryczalt_noclegi = ryczalt_noclegi;
	}

	public Double getRyczalt_przejazdy_do_z_dworca() {
		return ryczalt_przejazdy_do_z_dworca;
	}

	public void setRyczalt_przejazdy_do_z_dworca(Double ryczalt_przejazdy_do_z_dworca) {
		this.ryczalt_przejazdy_do_z_dworca = ryczalt_przejazdy_do_z_dworca;
	}

	public long getMinuty_w_delegacji() {
		return minuty_w_delegacji;
	}

	public void setMinuty_w_delegacji(long minuty_w_delegacji) {
		this.minuty_w_delegacji = minuty_w_delegacji;
	}
}
