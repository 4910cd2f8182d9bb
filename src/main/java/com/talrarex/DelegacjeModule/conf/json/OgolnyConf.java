/*
 * Holds general settings that Gson fills from JSON, matching each JSON key to a field through its
 * SerializedName annotation rather than the Java field name. The Map, Set and List fields start
 * empty, so a missing key leaves an empty collection. The String arrays, the nested KrajConf and
 * ZagranicaConf objects and the currency name stay null when missing, and the booleans stay false.
 * Getters return the stored objects themselves, so a change a caller makes to a returned
 * collection or array is seen by every later reader of this instance.
 */
package com.talrarex.DelegacjeModule.conf.json;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Gson can use the implicit no-argument constructor here, so the field initializers run before
 * JSON values replace them. If that constructor is lost, Gson allocates instances without running
 * the initializers, and absent collections would then read as null.
 */
public class OgolnyConf {

    /**
     * When the JSON has no key of this name, the empty map from the initializer stays in place.
     */
    @SerializedName("mapping_zmienne_procesu")
    private Map<String, String> mappingZmProcesu = new HashMap<String, String>();

    /**
     * This is a primitive boolean, so an absent key reads as false rather than null. The next
     * three flags behave the same way.
     */
    @SerializedName("ostrzezenie_gdy_daty_niezgodne")
    private boolean ostrzezenie_gdy_daty_niezgodne;

    @SerializedName("pokaz_okno_rozliczenia")
    private boolean pokaz_okno_rozliczenia;

    @SerializedName("tabela_wydatkow_widoczna")
    private boolean tabela_wydatkow_widoczna;

    @SerializedName("rodzaj_wydatku_widoczny")
    private boolean rodzaj_wydatku_widoczny;
    /**
     * <p>
     * KOnfiguracja generowania PDF z podsumowaniem rozliczenia
     * </p>
     */
    @SerializedName("generowanie_pdf_podsumowanie_rozliczenia")
    private Map<String, String> pdf_podsumowanie_rozliczenia = new HashMap<String, String>();

    /**
     * <p>
     * KOnfiguracja generowania PDF z kartą ewidencji pojazdu
     * </p>
     */
    @SerializedName("generowanie_pdf_karta_ewidencji_pojazdu")
    private Map<String, String> pdf_karta_ewidencji_pojazdu = new HashMap<String, String>();

    /**
     * <p>
     * Za co mapować informację na mapie
     * </p>
     */
    @SerializedName("before_save_on_map")
    private Map<String, String> beforeSaveOnMap = new HashMap<String, String>();

    /**
     * <p>
     * Tabela na podsumowanie
     * </p>
     */
    @SerializedName("id_tabeli_podsumowan")
    private String[] idTabeliPodsumowan;

    @SerializedName("mapping_podsumowan")
    private Map<String, String> mappingPodsumowan = new HashMap<String, String>();


    /**
     * <p>
     * Tabela na koszty
     * </p>
     */
    @SerializedName("id_tabeli_kosztow")
    private String[] idTabeliKosztow;


    @SerializedName("mapping_kosztow")
    private Map<String, String> mappingKosztow = new HashMap<String, String>();


    /**
     * <p>
     * Tabela na wydatki
     * </p>
     */
    @SerializedName("id_tabeli_wydatkow")
    private String[] idTabeliWydatkow;


    @SerializedName("mapping_wydatkow")
    private Map<String, String> mappingWydatkow = new HashMap<String, String>();


    /**
     * Konfiguracja dla delegacji krajowej *
     */
    @SerializedName("kraj")
    private KrajConf kraj;

    /**
     * Konfiguracja dla delegacji zagranicznej *
     */
    @SerializedName("zagranica")
    private ZagranicaConf zagranica;
    /**
     * Lista uczestników, dla których jest kilometrówka *
     */
    @SerializedName("kilometrowka_dla")
    private Set<String> kilometrowkaDla = new HashSet<String>();

    /**
     * Being a Set, it drops repeated strings from the JSON array, so ["x","x"] is stored as one
     * entry. The HashSet also keeps no order.
     */
    @SerializedName("wymog_ewidencji_pojazdu")
    private Set<String> wymogEwidencjiPojazdu = new HashSet<String>();

    /**
     * Each element is one inner JSON array of strings: [["a","b"],["c"]] gives two arrays of
     * lengths 2 and 1. Nothing forces inner arrays to share a length, so readers must check it
     * before indexing.
     */
    @SerializedName("kilometrowka")
    private List<String[]> kilometrowka = new ArrayList<String[]>();


    /**
     * Same shape as kilometrowka: a list of string arrays whose lengths are not checked here.
     */
    @SerializedName("rodzaj_wydatku")
    private List<String[]> rodzaj_wydatku = new ArrayList<String[]>();


    /**
     * <p>Lista konfiguracji walut</p>
     */
    @SerializedName("wydatki_waluty")
    private List<String[]> wydatki_waluty = new ArrayList<String[]>();

    /**
     * <p>Lista konfiguracyjna rodzajów transportu</p>
     */
    @SerializedName("srodek_transportu")
    private List<String[]> srodekTransportu = new ArrayList<String[]>();

    /**
     * <p>Nazwa polskiej waluty</p>
     */
    @SerializedName("nawa_polskiej_waluty")
    private String nazwaPolskiejWaluty;

    public Map<String, String> getMappingZmProcesu() {
        return mappingZmProcesu;
    }

    public boolean isOstrzezenie_gdy_daty_niezgodne() {
        return ostrzezenie_gdy_daty_niezgodne;
    }

    public boolean isPokaz_okno_rozliczenia() {
        return pokaz_okno_rozliczenia;
    }

    public boolean isTabela_wydatkow_widoczna() {
        return tabela_wydatkow_widoczna;
    }

    public boolean isRodzaj_wydatku_widoczny() {
        return rodzaj_wydatku_widoczny;
    }

    public Map<String, String> getPdf_podsumowanie_rozliczenia() {
        return pdf_podsumowanie_rozliczenia;
    }

    public Map<String, String> getPdf_karta_ewidencji_pojazdu() {
        return pdf_karta_ewidencji_pojazdu;
    }

    public Map<String, String> getBeforeSaveOnMap() {
        return beforeSaveOnMap;
    }

    /**
     * Returns null, not an empty array, when the JSON lacks id_tabeli_podsumowan, because the
     * field has no initializer. getIdTabeliKosztow and getIdTabeliWydatkow behave the same way.
     */
    public String[] getIdTabeliPodsumowan() {
        return idTabeliPodsumowan;
    }

    public Map<String, String> getMappingPodsumowan() {
        return mappingPodsumowan;
    }

    public String[] getIdTabeliKosztow() {
        return idTabeliKosztow;
    }

    public Map<String, String> getMappingKosztow() {
        return mappingKosztow;
    }

    public String[] getIdTabeliWydatkow() {
        return idTabeliWydatkow;
    }

    public Map<String, String> getMappingWydatkow() {
        return mappingWydatkow;
    }

    /**
     * Returns null when the kraj key is missing, because no default object is created.
     */
    public KrajConf getKraj() {
        return kraj;
    }

    /**
     * Returns null when the zagranica key is missing, just as getKraj does.
     */
    public ZagranicaConf getZagranica() {
        return zagranica;
    }

    public Set<String> getKilometrowkaDla() {
        return kilometrowkaDla;
    }

    public List<String[]> getKilometrowka() {
        return kilometrowka;
    }

    /**
     * Returns the list filled from the rodzaj_wydatku key; unlike the other getters, its name
     * drops the underscore.
     */
    public List<String[]> getRodzajWydatku() {
        return rodzaj_wydatku;
    }

    public List<String[]> getWydatki_waluty() {
        return wydatki_waluty;
    }

    public List<String[]> getSrodekTransportu() {
        return srodekTransportu;
    }

    public Set<String> getWymogEwidencjiPojazdu() {
        return wymogEwidencjiPojazdu;
    }

    /**
     * Returns null unless the JSON has the key nawa_polskiej_waluty; Gson looks for that exact
     * spelling, not the field name.
     */
    public String getNazwaPolskiejWaluty() {
        return nazwaPolskiejWaluty;
    }
}
