/*
 * Tests foreign settlement and how Kurs chooses the exchange-rate date. For the whole class, a
 * local HTTP server answers NBP rate requests from files under stubs/nbp, reached by pointing the
 * JVM HTTP proxy properties at its port. Tests change rate settings by putting into
 * kurs_do_obliczen and set process variables through ProcessService. The configuration is reread
 * before and after every test so those puts do not carry over. Route rows come from odcinek, and
 * rozlicz always appends a Polska quantity row.
 */
package com.talrarex.DelegacjeModule;

import static com.talrarex.DelegacjeModule.DaneTestowe.lista;
import static com.talrarex.DelegacjeModule.DaneTestowe.mapa;
import static com.talrarex.DelegacjeModule.DaneTestowe.wykonajNaBazieHosta;
import static com.talrarex.DelegacjeModule.RozliczenieKrajTest.oczekujBledu;
import static org.junit.Assert.assertEquals;

import com.suncode.pwfl.util.ServiceFactory;
import com.talrarex.DelegacjeModule.conf.Configuration;
import com.talrarex.DelegacjeModule.util.DbMap.DB_roz_del;
import com.talrarex.DelegacjeModule.util.DbMap.DB_roz_del_ilosci;
import com.talrarex.DelegacjeModule.util.Kurs;
import com.talrarex.DelegacjeModule.util.Rozliczenie;
import com.talrarex.DelegacjeModule.util.Tools;
import com.talrarex.servlet.extension.Delegacje.OdczytKonfiguracji;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import stubs.PrzykladRozliczenia;
import stubs.SerwerNbp;

public class RozliczenieZagranicaTest {

	private static HttpServer nbp;
	private Map<String, String> kurs_do_obliczen;

	@BeforeClass
	public static void uruchomNbp() throws Exception {
		// Port 0 lets the system pick a free port, and the proxy port is then read back from the
		// bound address.
		nbp = SerwerNbp.uruchom(0, new File("stubs/nbp"));
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(nbp.getAddress().getPort()));
	}

	@AfterClass
	public static void zatrzymajNbp() {
		nbp.stop(0);
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/**
	 * kurs_do_obliczen is taken again after every read, so each test edits the map of the
	 * configuration that was just loaded.
	 */
	@Before
	@After
	public void konfiguracja() throws Exception {
		OdczytKonfiguracji.odczytajConfig();
		kurs_do_obliczen = Configuration.getOgolnyConf().getZagranica().getKurs_do_obliczen();
	}

	private static void ustawZmienna(String proc_id, String nazwa, String wartosc) {
		Map<String, Object> zmienne = new HashMap<String, Object>();
		zmienne.put(nazwa, wartosc);
		ServiceFactory.getProcessService().setProcessContext(proc_id, zmienne);
	}

	/**
	 * Linear search over the quantity rows by country that returns null when none matches; a row
	 * with a null country would throw on equals.
	 */
	private static DB_roz_del_ilosci kraj(DB_roz_del d, String nazwa) {
		for (DB_roz_del_ilosci k : d.getIlosci()) {
			if (k.getKraj().equals(nazwa)) {
				return k;
			}
		}
		return null;
	}

	@Test
	public void rozliczaDelegacjeZagranicznaPoKursieNbp() throws Exception {
		// With reading from the field switched on, the rate date is the day before
		// data_rozliczenia, written as yy-MM-dd.
		kurs_do_obliczen.put("czy_czytac_z_pola", "true");
		ustawZmienna("proc_2", "data_rozliczenia", "2026-12-16");
		DB_roz_del d = PrzykladRozliczenia.rozlicz("stubs/przyklad/zagranica.json");

		DB_roz_del_ilosci niemcy = kraj(d, "Niemcy");
		assertEquals(3000, niemcy.getMinuty_w_delegacji()); // do granicy w Polsce, od granicy w Niemczech
		assertEquals(600, kraj(d, "Polska").getMinuty_w_delegacji());
		assertEquals("26-12-15", niemcy.getData_kursu());
		assertEquals(4.2155, niemcy.getKurs_walutowy(), 0.00001);
		assertEquals(99.63, niemcy.getDieta_w_walucie_kraju(), 0.001); // 2 doby + 1/3 - 2 śniadania
		assertEquals(Tools.wymnozenieKwotyiKursu(99.63, 4.2155), d.getDieta_zagranica(), 0.001);
		assertEquals(Tools.wymnozenieKwotyiKursu(9.80, 4.2155), d.getRyczalt_srodki_miejskie_zagranica(), 0.001);
		assertEquals(22.5, d.getDieta_kraj(), 0.001);
		assertEquals(1322.5, d.getKilometrowka(), 0.001);
		assertEquals(1.0, d.getWydatki().get(1).getKurs(), 0.0);
		assertEquals(60.0, d.getWydatki().get(1).getKoszt_pln(), 0.001); // PLN bez przeliczenia
		assertEquals(Tools.wymnozenieKwotyiKursu(25.5, 4.2155) + 60.0, d.getSuma_wydatki(), 0.001);
	}

	/**
	 * Quantity rows are the given map followed by a Polska row, for TEST/ZAGR under process
	 * proc_z; the trasa maps are the route rows in order.
	 */
	@SafeVarargs
	private static DB_roz_del rozlicz(Map<String, String> ilosci, Map<String, String>... trasa) throws Exception {
		return Rozliczenie.zapiszDaneiObliczDelegacje("proc_z", "act_z", new DB_roz_del(), true, "zagranica",
				mapa("nr_delegacji", "TEST/ZAGR", "data_odjazdu", "2026-12-14", "data_powrotu", "2026-12-18"), mapa(),
				lista(ilosci, mapa("kraj", "Polska")), mapa("koszty_paliwa", "", "sr_lokomocji", ""), lista(trasa),
				lista(mapa()));
	}

	/**
	 * wyjazd and przyjazd have the form yyyy-MM-dd HH:mm, so substring(0, 10) takes the date part
	 * and substring(11) takes the time.
	 */
	private static Map<String, String> odcinek(String z, String wyjazd, String dokad, String przyjazd,
			String srodek_transportu) {
		return mapa("wyjazd_kraj", z, "wyjazd_data", wyjazd.substring(0, 10), "wyjazd_godzina", wyjazd.substring(11),
				"przyjazd_kraj", dokad, "przyjazd_data", przyjazd.substring(0, 10), "przyjazd_godzina",
				przyjazd.substring(11), "srodek_transportu", srodek_transportu);
	}

	@Test
	public void samolotBezGranicyKursZa100JednostekIPelneWyzywienie() throws Exception {
		kurs_do_obliczen.put("czy_czytac_z_pola", "true");
		ustawZmienna("proc_z", "data_rozliczenia", "2026-12-16");
		DB_roz_del d = rozlicz(mapa("kraj", "Japonia", "calodobowe_wyzywienie", "Tak"),
				odcinek("Polska", "2026-12-14 10:00", "Japonia", "2026-12-15 08:00", "Samolot"),
				odcinek("Japonia", "2026-12-18 10:00", "Polska", "2026-12-18 20:00", "Samolot"));

		// From the 10:00 departure to 20:00 four days later is 4 days and 10 hours, or 6360
		// minutes. Flights need no border crossing, so all of it goes to Japonia, and the 10 hours
		// count as half a day, giving 4.5 diets.
		DB_roz_del_ilosci japonia = kraj(d, "Japonia");
		assertEquals(6360, japonia.getMinuty_w_delegacji()); // cały lot i pobyt
		assertEquals(0, kraj(d, "Polska").getMinuty_w_delegacji());
		assertEquals(0.023437, japonia.getKurs_walutowy(), 0.0000001);
		assertEquals(7875.0, japonia.getDieta_w_walucie_kraju(), 0.001); // 25% z 4,5 diety po 7000 JPY
		assertEquals(Tools.wymnozenieKwotyiKursu(7875.0, 0.023437), d.getDieta_zagranica(), 0.001);
	}

	@Test
	public void wyjazdSamochodemBezGranicy() {
		oczekujBledu("Brak granicy dla odcinka, kraj wyjazdu Polska kraj przyjazdu Niemcy",
				() -> rozlicz(mapa("kraj", "Niemcy"),
						odcinek("Polska", "2026-12-14 06:00", "Niemcy", "2026-12-14 14:00", "Samochód prywatny")));
	}

	@Test
	public void postojMiedzyOdcinkamiPrzezKrajeNiedocelowe() throws Exception {
		kurs_do_obliczen.put("czy_czytac_z_pola", "true");
		ustawZmienna("proc_z", "data_rozliczenia", "2026-12-16");
		Map<String, String> do_czech = odcinek("Polska", "2026-12-14 06:00", "Czechy", "2026-12-14 10:00", "Samochód prywatny");
		// The border is crossed at 08:00 after leaving at 06:00, so Polska gets 120 minutes.
		// Niemcy counts from 08:00 to the 20:00 arrival, 720 minutes, including the stops in
		// Czechy and Austria, which have no quantity row.
		do_czech.put("data_przekroczenia_granicy", "2026-12-14");
		do_czech.put("godzina_przekroczenia_granicy", "08:00");
		DB_roz_del d = rozlicz(mapa("kraj", "Niemcy"), do_czech,
				odcinek("Czechy", "2026-12-14 12:00", "Austria", "2026-12-14 15:00", "Samochód prywatny"),
				odcinek("Austria", "2026-12-14 16:00", "Niemcy", "2026-12-14 20:00", "Samochód prywatny"));

		assertEquals(120, kraj(d, "Polska").getMinuty_w_delegacji());
		assertEquals(720, kraj(d, "Niemcy").getMinuty_w_delegacji()); // od granicy, z postojami
	}

	@Test
	public void dataKursuWedlugKonfiguracji() {
		// With default settings, and still after etap_z_ciaglym_odswiezaniem_kursu is removed, the
		// rate date is yesterday in yy-MM-dd.
		Calendar wczoraj = Calendar.getInstance();
		wczoraj.add(Calendar.DAY_OF_MONTH, -1);
		assertEquals(new SimpleDateFormat("yy-MM-dd").format(wczoraj.getTime()), Kurs.wybierzDateKursu("proc_k", "act_k", null));
		kurs_do_obliczen.remove("etap_z_ciaglym_odswiezaniem_kursu");
		assertEquals(new SimpleDateFormat("yy-MM-dd").format(wczoraj.getTime()), Kurs.wybierzDateKursu("proc_k", "act_k", null));

		kurs_do_obliczen.put("czy_czytac_z_pola", "true");
		ustawZmienna("proc_k", "data_rozliczenia", "2026-12-10");
		assertEquals("26-12-09", Kurs.wybierzDateKursu("proc_k", "act_k", null));
		kurs_do_obliczen.put("czy_czytac_z_pola", "false");

		// With the field switched off and a previous settlement given, its advance date is used as
		// it is, not the day before, and it wins over the rate date stored in its Niemcy row.
		// Setting czy_data_zaliczki_wazniejsza_od_daty_z_rozliczenia to false switches to that
		// stored date.
		DB_roz_del poprzednie = new DB_roz_del();
		poprzednie.setData_wydania_zaliczki("2026-12-13");
		DB_roz_del_ilosci niemcy = new DB_roz_del_ilosci();
		niemcy.setKraj("Niemcy");
		niemcy.setData_kursu("26-12-11");
		poprzednie.getIlosci().add(niemcy);
		assertEquals("26-12-13", Kurs.wybierzDateKursu("proc_k", "act_k", poprzednie));
		kurs_do_obliczen.put("czy_data_zaliczki_wazniejsza_od_daty_z_rozliczenia", "false");
		assertEquals("26-12-11", Kurs.wybierzDateKursu("proc_k", "act_k", poprzednie));

		// etap z ciągłym odświeżaniem kursu, gdy wersja pakietu procesu jest dość wysoka
		wykonajNaBazieHosta("insert into activities values (:p0, :p1) on conflict do nothing", "act_ciagly", "def_ciagly");
		// These rows, with the activities row above, link act_ciagly to def_ciagly and proc_ciagly
		// to definition 9001 with package version 5. on conflict do nothing lets reruns skip rows
		// that already exist.
		wykonajNaBazieHosta("insert into processdefinitions values (:p0, :p1) on conflict do nothing", 9001L, "5");
		wykonajNaBazieHosta("insert into processes values (:p0, :p1) on conflict do nothing", "proc_ciagly", 9001L);
		// At a threshold of 5 the continuous-refresh stage applies and the date is yesterday
		// despite the previous settlement. At 6 the version is too low, so the stored 26-12-11 is
		// used again.
		kurs_do_obliczen.put("etap_z_ciaglym_odswiezaniem_kursu", "def_ciagly");
		kurs_do_obliczen.put("odswiezanie_kursu_na_etapie_od_wer_pakietu", "5");
		assertEquals(new SimpleDateFormat("yy-MM-dd").format(wczoraj.getTime()),
				Kurs.wybierzDateKursu("proc_ciagly", "act_ciagly", poprzednie));
		kurs_do_obliczen.put("odswiezanie_kursu_na_etapie_od_wer_pakietu", "6");
		assertEquals("26-12-11", Kurs.wybierzDateKursu("proc_ciagly", "act_ciagly", poprzednie));
	}

	@Test
	public void kursZOstatniejTabeliPrzedDataBezTabeli() {
		// For each currency the result is an array holding the rate as text and the date of the
		// table it came from. A date with no table falls back to the last earlier table.
		String[] kurs = Kurs.pobierzKursWaluty(Collections.singleton("EUR"), "26-12-13").get("EUR");
		assertEquals("4.2210", kurs[0]);
		assertEquals("26-12-11", kurs[1]);
		// 1 stycznia bez tabeli: ostatnia tabela poprzedniego roku
		kurs = Kurs.pobierzKursWaluty(Collections.singleton("EUR"), "27-01-01").get("EUR");
		assertEquals("4.2240", kurs[0]);
		assertEquals("26-12-31", kurs[1]);
	}
}
