/*
 * Maps one settlement row of table db_roz_del together with three ordered child lists that are
 * loaded eagerly with it and saved and deleted through it. Dates, transport and vehicle data are
 * strings, computed amounts are primitive doubles and trip length is a count of minutes. Because
 * primitives cannot hold null, an unset amount reads back as 0.0 and an unset flag as false.
 */
package com.talrarex.DelegacjeModule.util.DbMap;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToMany;
import javax.persistence.OrderColumn;
import javax.persistence.Table;

/**
 * Rozliczenie delegacji wraz z ilościami, trasą i wydatkami
 */
@Entity
@Table(name = "db_roz_del")
public class DB_roz_del {
	@Id
	private String nr_delegacji;
	private String typ_delegacji;
	private String imie_nazwisko;
	private String cel_delegacji;
	/**
	 * Dates are plain strings, so the database neither checks their format nor orders them as
	 * dates; any date arithmetic must parse them first.
	 */
	private String data_odjazdu;
	private String data_powrotu;
	private String miasto_docelowe;
	private String data_wydania_zaliczki;
	private String kraje_docelowe;
	private String srodek_transportu;
	private String koszty_paliwa;
	private String sr_lokomocji;
	private String marka_pojazdu;
	private String nr_rejestracyjny;
	private String adres_uzytkownika_pojazdu;
	/**
	 * Declared as text so remarks are not limited to the default varchar length of 255 that
	 * Hibernate would otherwise generate.
	 */
	@Column(columnDefinition = "text")
	private String uwagi;
	/**
	 * From here on the amounts are primitive doubles: a value never set is stored as 0.0, and zero
	 * cannot be told apart from missing.
	 */
	private double pojemnosc_silnika;
	private double stawka_za_1_km;
	private double dieta_kraj;
	private double ryczalt_srodki_miejskie_kraj;
	private double ryczalt_noclegi_kraj;
	private double kilometrowka;
	private double suma_wydatki;
	private double dieta_zagranica;
	private double ryczalt_noclegi_zagranica;
	private double ryczalt_srodki_miejskie_zagranica;
	private double ryczalt_za_przejazdy_do_z_dworca;
	/**
	 * Whole minutes as a long; DB_roz_del_ilosci keeps a field of the same name for each of its
	 * rows.
	 */
	private long minuty_w_delegacji;
	private boolean daty_zgodne_z_wnioskiem;

	/**
	 * Each child row gets this settlement's number in nr_delegacji and its list index in pozycja,
	 * so the order survives a reload. The order column makes this an indexed list rather than a
	 * bag, which is what lets Hibernate fetch all three collections eagerly together. With
	 * orphanRemoval, removing an element from the list deletes its row when the session flushes.
	 */
	@OneToMany(cascade = CascadeType.ALL, orphanRemoval = true, fetch = FetchType.EAGER)
	@JoinColumn(name = "nr_delegacji")
	@OrderColumn(name = "pozycja")
	private List<DB_roz_del_ilosci> ilosci = new ArrayList<DB_roz_del_ilosci>();

	/**
	 * Route legs, mapped exactly like ilosci; the pozycja index is separate from each leg's own lp
	 * value.
	 */
	@OneToMany(cascade = CascadeType.ALL, orphanRemoval = true, fetch = FetchType.EAGER)
	@JoinColumn(name = "nr_delegacji")
	@OrderColumn(name = "pozycja")
	private List<DB_roz_del_trasa> trasa = new ArrayList<DB_roz_del_trasa>();

	/**
	 * Expenses, mapped exactly like ilosci; summing them into suma_wydatki is not done by this
	 * class.
	 */
	@OneToMany(cascade = CascadeType.ALL, orphanRemoval = true, fetch = FetchType.EAGER)
	@JoinColumn(name = "nr_delegacji")
	@OrderColumn(name = "pozycja")
	private List<DB_roz_del_wydatki> wydatki = new ArrayList<DB_roz_del_wydatki>();

	public String getNr_delegacji() {
		return nr_delegacji;
	}

	public void setNr_delegacji(String nr_delegacji) {
		this.nr_delegacji = nr_delegacji;
	}

	public String getTyp_delegacji() {
		return typ_delegacji;
	}

	public void setTyp_delegacji(String typ_delegacji) {
		this.typ_delegacji = typ_delegacji;
	}

	public String getImie_nazwisko() {
		return imie_nazwisko;
	}

	public void setImie_nazwisko(String imie_nazwisko) {
		this.imie_nazwisko = imie_nazwisko;
	}

	public String getCel_delegacji() {
		return cel_delegacji;
	}

	public void setCel_delegacji(String cel_delegacji) {
		this.cel_delegacji = cel_delegacji;
	}

	public String getData_odjazdu() {
		return data_odjazdu;
	}

	public void setData_odjazdu(String data_odjazdu) {
		this.data_odjazdu = data_odjazdu;
	}

	public String getData_powrotu() {
		return data_powrotu;
	}

	public void setData_powrotu(String data_powrotu) {
		this.data_powrotu = data_powrotu;
	}

	public String getMiasto_docelowe() {
		return miasto_docelowe;
	}

	public void setMiasto_docelowe(String miasto_docelowe) {
		this.miasto_docelowe = miasto_docelowe;
	}

	public String getData_wydania_zaliczki() {
		return data_wydania_zaliczki;
	}

	public void setData_wydania_zaliczki(String data_wydania_zaliczki) {
		this.data_wydania_zaliczki = data_wydania_zaliczki;
	}

	public String getKraje_docelowe() {
		return kraje_docelowe;
	}

	public void setKraje_docelowe(String kraje_docelowe) {
		this.kraje_docelowe = kraje_docelowe;
	}

	public String getSrodek_transportu() {
		return srodek_transportu;
	}

	public void setSrodek_transportu(String srodek_transportu) {
		this.srodek_transportu = srodek_transportu;
	}

	public String getKoszty_paliwa() {
		return koszty_paliwa;
	}

	public void setKoszty_paliwa(String koszty_paliwa) {
		this.koszty_paliwa = koszty_paliwa;
	}

	public String getSr_lokomocji() {
		return sr_lokomocji;
	}

	public void setSr_lokomocji(String sr_lokomocji) {
		this.sr_lokomocji = sr_lokomocji;
	}

	public String getMarka_pojazdu() {
		return marka_pojazdu;
	}

	public void setMarka_pojazdu(String marka_pojazdu) {
		this.marka_pojazdu = marka_pojazdu;
	}

	public String getNr_rejestracyjny() {
		return nr_rejestracyjny;
	}

	public void setNr_rejestracyjny(String nr_rejestracyjny) {
		this.nr_rejestracyjny = nr_rejestracyjny;
	}

	public String getAdres_uzytkownika_pojazdu() {
		return adres_uzytkownika_pojazdu;
	}

	public void setAdres_uzytkownika_pojazdu(String adres_uzytkownika_pojazdu) {
		this.adres_uzytkownika_pojazdu = adres_uzytkownika_pojazdu;
	}

	public String getUwagi() {
		return uwagi;
	}

	public void setUwagi(String uwagi) {
		this.uwagi = uwagi;
	}

	public double getPojemnosc_silnika() {
		return pojemnosc_silnika;
	}

	public void setPojemnosc_silnika(double pojemnosc_silnika) {
		this.pojemnosc_silnika = pojemnosc_silnika;
	}

	public double getStawka_za_1_km() {
		return stawka_za_1_km;
	}

	public void setStawka_za_1_km(double stawka_za_1_km) {
		this.stawka_za_1_km = stawka_za_1_km;
	}

	public double getDieta_kraj() {
		return dieta_kraj;
	}

	public void setDieta_kraj(double dieta_kraj) {
		this.dieta_kraj = dieta_kraj;
	}

	public double getRyczalt_srodki_miejskie_kraj() {
		return ryczalt_srodki_miejskie_kraj;
	}

	public void setRyczalt_srodki_miejskie_kraj(double ryczalt_srodki_miejskie_kraj) {
		this.ryczalt_srodki_miejskie_kraj = ryczalt_srodki_miejskie_kraj;
	}

	public double getRyczalt_noclegi_kraj() {
		return ryczalt_noclegi_kraj;
	}

	public void setRyczalt_noclegi_kraj(double ryczalt_noclegi_kraj) {
		this.ryczalt_noclegi_kraj = ryczalt_noclegi_kraj;
	}

	public double getKilometrowka() {
		return kilometrowka;
	}

	public void setKilometrowka(double kilometrowka) {
		this.kilometrowka = kilometrowka;
	}

	public double getSuma_wydatki() {
		return suma_wydatki;
	}

	public void setSuma_wydatki(double suma_wydatki) {
		this.suma_wydatki = suma_wydatki;
	}

	public double getDieta_zagranica() {
		return dieta_zagranica;
	}

	public void setDieta_zagranica(double dieta_zagranica) {
		this.dieta_zagranica = dieta_zagranica;
	}

	public double getRyczalt_noclegi_zagranica() {
		return ryczalt_noclegi_zagranica;
	}

	public void setRyczalt_noclegi_zagranica(double ryczalt_noclegi_zagranica) {
		this.ryczalt_noclegi_zagranica = ryczalt_noclegi_zagranica;
	}

	public double getRyczalt_srodki_miejskie_zagranica() {
		return ryczalt_srodki_miejskie_zagranica;
	}

	public void setRyczalt_srodki_miejskie_zagranica(double ryczalt_srodki_miejskie_zagranica) {
		this.ryczalt_srodki_miejskie_zagranica = ryczalt_srodki_miejskie_zagranica;
	}

	public double getRyczalt_za_przejazdy_do_z_dworca() {
		return ryczalt_za_przejazdy_do_z_dworca;
	}

	public void setRyczalt_za_przejazdy_do_z_dworca(double ryczalt_za_przejazdy_do_z_dworca) {
		this.ryczalt_za_przejazdy_do_z_dworca = ryczalt_za_przejazdy_do_z_dworca;
	}

	public long getMinuty_w_delegacji() {
		return minuty_w_delegacji;
	}

	public void setMinuty_w_delegacji(long minuty_w_delegacji) {
		this.minuty_w_delegacji = minuty_w_delegacji;
	}

	/**
	 * Named get rather than is; with field access this has no effect on the mapping.
	 */
	public boolean getDaty_zgodne_z_wnioskiem() {
		return daty_zgodne_z_wnioskiem;
	}

	public void setDaty_zgodne_z_wnioskiem(boolean daty_zgodne_z_wnioskiem) {
		this.daty_zgodne_z_wnioskiem = daty_zgodne_z_wnioskiem;
	}

	/**
	 * Returns the managed list itself, not a copy; with no setter for the collections, children
	 * are changed by adding to or removing from the returned list.
	 */
	public List<DB_roz_del_ilosci> getIlosci() {
		return ilosci;
	}

	public List<DB_roz_del_trasa> getTrasa() {
		return trasa;
	}

	public List<DB_roz_del_wydatki> getWydatki() {
		return wydatki;
	}
}
