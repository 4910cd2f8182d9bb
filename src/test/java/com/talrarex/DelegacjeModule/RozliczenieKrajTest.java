/*
 * Tests domestic settlement through Rozliczenie.zapiszDaneiObliczDelegacje. One test settles an
 * example JSON and checks the amounts and the stored route rows. The other tests call the rozlicz
 * helper and vary only the arrival time, kilometres and quantity rows of a single Warszawa to Łódź
 * train segment. The configuration is read once before all tests because the settlement depends on
 * it.
 */
package com.talrarex.DelegacjeModule;

import static com.talrarex.DelegacjeModule.DaneTestowe.lista;
import static com.talrarex.DelegacjeModule.DaneTestowe.mapa;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import com.talrarex.DelegacjeModule.util.DMHibernateUtil;
import com.talrarex.DelegacjeModule.util.DbMap.DB_roz_del;
import com.talrarex.DelegacjeModule.util.Rozliczenie;
import com.talrarex.DelegacjeModule.util.Tools;
import com.talrarex.servlet.extension.Delegacje.OdczytKonfiguracji;

import java.util.Map;
import java.util.concurrent.Callable;

import org.hibernate.Session;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.PrzykladRozliczenia;

public class RozliczenieKrajTest {

	@BeforeClass
	public static void konfiguracja() throws Exception {
		OdczytKonfiguracji.odczytajConfig();
	}

	@Test
	public void rozliczaIZapisujeDelegacjeKrajowa() throws Exception {
		DB_roz_del d = PrzykladRozliczenia.rozlicz("stubs/przyklad/kraj.json");
		assertEquals(2250, d.getMinuty_w_delegacji());
		assertEquals(67.5, d.getDieta_kraj(), 0.001); // 2 diety po 45 bez obiadu
		assertEquals(18.0, d.getRyczalt_srodki_miejskie_kraj(), 0.001);
		assertEquals(67.5, d.getRyczalt_noclegi_kraj(), 0.001);
		assertEquals(678.5, d.getKilometrowka(), 0.001); // 590 km * 1.15
		assertEquals(40.0, d.getSuma_wydatki(), 0.001);
		assertEquals("Kraków", d.getTrasa().get(0).getPrzyjazd_miejscowosc());

		// Settling the same example a second time must replace the stored route rather than add to
		// it, so the count below still expects two route rows for that delegation.
		PrzykladRozliczenia.rozlicz("stubs/przyklad/kraj.json");
		Session session = DMHibernateUtil.getSession();
		Object odcinki = session.createSQLQuery("select count(*) from db_roz_del_trasa where nr_delegacji = :nr")
				.setParameter("nr", "DEL/2026/001").uniqueResult();
		session.close();
		assertEquals(2, ((Number) odcinki).intValue());
	}

	/**
	 * Builds one route row leaving Warszawa at 08:00 for TEST/KRAJ. Each map in ilosciowe becomes
	 * one quantity-table row, so passing two maps triggers the too-many-rows error.
	 */
	@SafeVarargs
	private static DB_roz_del rozlicz(String przyjazd_data, String przyjazd_godzina, String km,
			Map<String, String>... ilosciowe) throws Exception {
		return Rozliczenie.zapiszDaneiObliczDelegacje(null, null, new DB_roz_del(), true, "kraj",
				mapa("nr_delegacji", "TEST/KRAJ", "data_odjazdu", "2026-12-14", "data_powrotu", "2026-12-16"), mapa(),
				lista(ilosciowe), mapa("koszty_paliwa", "", "sr_lokomocji", ""),
				lista(mapa("lp", "1", "wyjazd_miejscowosc", "Warszawa", "wyjazd_data", "2026-12-14", "wyjazd_godzina",
						"08:00", "przyjazd_miejscowosc", "Łódź", "przyjazd_data", przyjazd_data, "przyjazd_godzina",
						przyjazd_godzina, "srodek_transportu", "Pociąg", "km", km)),
				lista(mapa()));
	}

	private static double dieta(String przyjazd_data, String przyjazd_godzina, Map<String, String> ilosci)
			throws Exception {
		return rozlicz(przyjazd_data, przyjazd_godzina, "130", ilosci).getDieta_kraj();
	}

	/**
	 * Measured from the 08:00 departure: 7h59 gives nothing, 8h to 12h give half of 45, and over
	 * 12h gives a full 45. On the next day, 32h counts as one full day plus 8h as half (67.5), and
	 * 32h01 counts as a second full day (90).
	 */
	@Test
	public void dietaWedlugCzasuDelegacji() throws Exception {
		assertEquals(0.0, dieta("2026-12-14", "15:59", mapa()), 0.001);
		assertEquals(22.5, dieta("2026-12-14", "16:00", mapa()), 0.001);
		assertEquals(22.5, dieta("2026-12-14", "20:00", mapa()), 0.001);
		assertEquals(45.0, dieta("2026-12-14", "20:01", mapa()), 0.001);
		assertEquals(67.5, dieta("2026-12-15", "16:00", mapa()), 0.001);
		assertEquals(90.0, dieta("2026-12-15", "16:01", mapa()), 0.001);
	}

	/**
	 * The first case is a 36-hour trip worth 90, from which the three provided meals take 45.
	 * Three lunches on a 12h01 trip bring 45 down to 0 and not below, and full board gives 0.
	 */
	@Test
	public void posilkiICalodzienneWyzywienie() throws Exception {
		assertEquals(45.0, dieta("2026-12-15", "20:00",
				mapa("zapewnione_sniadania", "1", "zapewnione_obiady", "1", "zapewnione_kolacje", "1")), 0.001);
		assertEquals(0.0, dieta("2026-12-14", "20:01", mapa("zapewnione_obiady", "3")), 0.001);
		assertEquals(0.0, dieta("2026-12-15", "20:00", mapa("calodobowe_wyzywienie", "tak")), 0.001);
	}

	/**
	 * fail throws AssertionError, which is not an Exception, so the catch does not swallow it and
	 * a call that succeeds fails the test. A thrown exception passes only if its message matches
	 * exactly.
	 */
	static void oczekujBledu(String komunikat, Callable<?> rozliczenie) {
		try {
			rozliczenie.call();
			fail(komunikat);
		} catch (Exception e) {
			assertEquals(komunikat, e.getMessage());
		}
	}

	@Test
	public void bledneDaneKoncza() throws Exception {
		// The valid settlement is saved first so the last assertion can show that the three
		// rejected inputs below do not remove an already stored settlement.
		Tools.saveDelegation(rozlicz("2026-12-14", "12:00", "10", mapa()));
		oczekujBledu("Data wyjazdu jest większa od daty przyjazdu w wierszu 1",
				() -> rozlicz("2026-12-14", "07:00", "10", mapa()));
		oczekujBledu("Niepoprawna wartość pola ilości kilometrów w tabeli trasy.",
				() -> rozlicz("2026-12-14", "12:00", "abc", mapa()));
		oczekujBledu("Za dużo wierszy w tabeli z ilościowymi danymi dla delegacji krajowej nr TEST/KRAJ",
				() -> rozlicz("2026-12-14", "12:00", "10", mapa(), mapa()));
		assertNotNull(Tools.readDelegation("TEST/KRAJ")); // zapisane rozliczenie zostaje
	}
}
