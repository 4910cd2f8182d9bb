/*
 * Builds a business-trip settlement object from form data and computes its allowances, lump sums,
 * mileage and expense totals. zapiszDaneiObliczDelegacje reads any stored settlement and, for
 * foreign trips, a rate date. It then fills the object through the dodaj* methods, checks segment
 * times and, when asked, runs obliczDelegacjeKraj or obliczDelegacjeZagranica before deleting the
 * old record. The domestic path times the whole route from first departure to last arrival. The
 * foreign path splits route minutes per country in iloscMinutDelegacjiZagranica and converts each
 * country's amounts with fetched exchange rates. Results go back through setters onto the
 * settlement, its quantity rows and its expense rows; rates and limits come from
 * Configuration.getOgolnyConf(), and no static state besides the logger is kept.
 */
package com.talrarex.DelegacjeModule.util;

import com.talrarex.DelegacjeModule.conf.Configuration;
import com.talrarex.DelegacjeModule.util.DbMap.DB_roz_del;
import com.talrarex.DelegacjeModule.util.DbMap.DB_roz_del_ilosci;
import com.talrarex.DelegacjeModule.util.DbMap.DB_roz_del_trasa;
import com.talrarex.DelegacjeModule.util.DbMap.DB_roz_del_wydatki;
import com.talrarex.DelegacjeModule.util.exception.DMException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.hibernate.Session;

public class Rozliczenie {

	private static Logger log = Logger.getLogger(Rozliczenie.class);

	/**
	 * Lump sum for city transport abroad: the days without provided transport times 10% of the
	 * country's daily allowance, passed through Tools.round2. For example, 3 days at a rate of 50
	 * give 3 × 0.1 × 50 = 15 before rounding, and a count of 0 gives 0.
	 */
	public static double ryczaltSrodkamiMiejskimiZagranica(int liczba_dob_bez_zapewnionego_przejazdu_srodkami_miejskimi,
			double wysokosc_diety) {
		double ryczalt = liczba_dob_bez_zapewnionego_przejazdu_srodkami_miejskimi * 0.1 * wysokosc_diety;

		return Tools.round2(ryczalt);
	}

	/**
	 * Lump sum for nights abroad without employer-provided lodging: the nights times the country's
	 * lodging limit times 0.25, passed through Tools.round2. For example, 2 nights with a limit of
	 * 120 give 2 × 120 × 0.25 = 60.
	 */
	public static double ryczaltNoclegZagranica(int ilosc_nocek_niezapewnionych_przez_pracodawce, double limit_na_nocleg) {
		double ryczalt = ilosc_nocek_niezapewnionych_przez_pracodawce * limit_na_nocleg * 0.25;

		return Tools.round2(ryczalt);
	}

	/**
	 * Lump sum for station transfers abroad: the number of cities times the full daily rate, so 2
	 * cities at 50 give 100. The count arrives as a boxed Double, so a null value throws
	 * NullPointerException on unboxing. dodajIlosciowe sets it to 0.0 for domestic rows and from
	 * Tools.walidacjaDouble for the others.
	 */
	public static double ryczaltDojazdyDworzecZagranica(Double ilosc_miast_w_ktorych_ponoszono_koszty_dworzec,
			double wysokosc_diety) {
		double ryczalt = ilosc_miast_w_ktorych_ponoszono_koszty_dworzec * wysokosc_diety;

		return Tools.round2(ryczalt);
	}

	/**
	 * Total kilometres driven on segments whose transport appears in the configured kilometrówka
	 * list; other segments add nothing, and an empty route gives 0.0. Each segment's distance is
	 * scaled to thousandths and summed as a long, so 12.3456 km becomes 12346 and 7.1 km becomes
	 * 7100, totalling 19446.
	 */
	public static double iloscKmPrzejechanychWlasnymPojazdem(List<DB_roz_del_trasa> trasa) {
		long kmy = 0;
		for (DB_roz_del_trasa odcinek : trasa) {
			if (Configuration.getOgolnyConf().getKilometrowkaDla().contains(odcinek.getSrodek_transportu())) {
				// dzieki temu mam juz sumowanie zaokraglane do 3 miejsc po
				// przecinku
				kmy += Math.round(odcinek.getKm() * 1000.0);
			}
		}
		// Converting the thousandths back, the total of 19446 becomes 19.446 km.
		return ((double) kmy) / 1000;
	}

	/**
	 * Mileage allowance shared by the domestic and foreign paths: the rate for the trip's
	 * sr_lokomocji from Tools.getStawkaKilometrowkiDlaPojazdu times the eligible kilometres,
	 * rounded by Tools.round2. Both callers invoke it only when koszty_paliwa is not
	 * "przedstawiono" and sr_lokomocji is non-empty. It reads the route and the vehicle, so
	 * dodajTrase and dodajEwidencje must run first.
	 */
	private static double obliczKilometrowkeWspolne(DB_roz_del kraj) throws DMException {
		Double iloscKm = iloscKmPrzejechanychWlasnymPojazdem(kraj.getTrasa());
		Double stawka = Tools.getStawkaKilometrowkiDlaPojazdu(kraj.getSr_lokomocji());
		return Tools.round2(stawka * iloscKm);
	}

	/**
	 * Domestic allowance from elapsed minutes, with 1440 minutes per day and thresholds of 480 and
	 * 720 minutes. Above one day, each whole day pays the full rate; a remainder of 1–480 minutes
	 * adds half a rate and a longer remainder adds a full rate. Up to one day, under 480 minutes
	 * pays nothing, 480–720 pays half and more pays in full, so exactly 1440 minutes pays one
	 * rate. With a rate of 45, 2070 minutes is 1 day plus 630 minutes, giving 90; 600 minutes
	 * gives 22.5.
	 */
	private static double obliczIloscDietyKraj(long liczba_minut_w_delegacji_krajowej, double stawka) {

		double dieta = 0;
		if (liczba_minut_w_delegacji_krajowej > 1440) {
			long liczba_dob = liczba_minut_w_delegacji_krajowej / 1440;
			dieta = liczba_dob * stawka;
			// 24 * 60 is the same 1440 used above, so this is the remainder after whole days; an
			// exact multiple of 1440 leaves 0 and adds nothing.
			long pozostale_minuty = liczba_minut_w_delegacji_krajowej - (liczba_dob * 24 * 60);
			if (pozostale_minuty > 0 && pozostale_minuty <= 480) {
				dieta += Tools.round2(stawka / 2);
			}
			if (pozostale_minuty > 480) {
				dieta += stawka;
			}
		} else {
			if (liczba_minut_w_delegacji_krajowej >= 480 && liczba_minut_w_delegacji_krajowej <= 720) {
				dieta = Tools.round2(stawka / 2);
			}
			if (liczba_minut_w_delegacji_krajowej > 720) {
				dieta = stawka;
			}
		}

		return dieta;
	}

	/**
	 * Foreign allowance for the minutes spent in one country. Whole days pay the full rate. The
	 * remaining part, or a trip of at most one day, pays a third up to 480 minutes, a half up to
	 * 720 minutes and the full rate beyond that. With a rate of 60, 1700 minutes is 1 day plus 260
	 * minutes, giving 60 + 20 = 80, while 0 or negative minutes give 0. Unlike the domestic
	 * version, any positive short stay pays at least a third, and the total is rounded at the end.
	 */
	private static double obliczIloscDietyZagranica(long liczba_minut, double stawka) {
		double dieta = 0;
		if (liczba_minut > 1440) {
			long liczba_dob = liczba_minut / 1440;
			dieta = liczba_dob * stawka;
			long pozostale_minut = liczba_minut - (liczba_dob * 24 * 60);
			if (pozostale_minut > 0 && pozostale_minut <= 480) {
				dieta += Tools.round2(stawka / 3);
			} else if (pozostale_minut > 480 && pozostale_minut <= 720) {
				dieta += Tools.round2(stawka / 2);
			} else if (pozostale_minut > 720) {
				dieta += stawka;
			}
		} else {
			if (liczba_minut > 0 && liczba_minut <= 480) {
				dieta += Tools.round2(stawka / 3);
			}
			if (liczba_minut > 480 && liczba_minut <= 720) {
				dieta += Tools.round2(stawka / 2);
			}
			if (liczba_minut > 720) {
				dieta += stawka;
			}

		}
		return Tools.round2(dieta);
	}

	/**
	 * Domestic trip length in minutes, from the departure of the first segment to the arrival of
	 * the last, so stops between segments count too. Dates and hours are joined as "date, hour"
	 * and parsed with Tools.date_hour_format, and integer division drops leftover seconds. An
	 * empty route returns 0. Any exception, such as an unparseable value, is logged and also
	 * returns 0, which makes the allowance 0 instead of stopping the calculation. Day 1 at 08:00
	 * to day 2 at 18:30 gives 2070 minutes.
	 */
	private static long iloscMinutDelegacjiKraj(DB_roz_del kraj) {
		List<DB_roz_del_trasa> trasa = kraj.getTrasa();
		SimpleDateFormat sdf;
		try {
			if (trasa.size() > 0) {
				String dataWyjazduStr = trasa.get(0).getWyjazd_data();
				String godzinaWyjazduStr = trasa.get(0).getWyjazd_godzina();

				sdf = new SimpleDateFormat(Tools.date_hour_format);
				Date d1 = sdf.parse(dataWyjazduStr + ", " + godzinaWyjazduStr);
				long granica1 = d1.getTime();

				String dataPowrotuStr = trasa.get(trasa.size() - 1).getPrzyjazd_data();
				String godzinaPowrotuStr = trasa.get(trasa.size() - 1).getPrzyjazd_godzina();

				sdf = new SimpleDateFormat(Tools.date_hour_format);
				Date d2 = sdf.parse(dataPowrotuStr + ", " + godzinaPowrotuStr);
				long granica2 = d2.getTime();
				long liczba_minut = (granica2 - granica1) / (1000 * 60);

				return liczba_minut;
			} else {
				return 0;
			}
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return 0;
		}
	}

	/**
	 * Domestic allowance for one quantity row, written onto that row and returned. The time-based
	 * amount comes from obliczIloscDietyKraj with the configured domestic rate, and meal handling
	 * applies only when the row's country is "polska" in any letter case. With full board marked
	 * "tak", the amount is scaled by the configured factor and rounded to cents by the Math.round
	 * step. Otherwise each provided breakfast removes 25% of the rate, each lunch 50% and each
	 * supper 25%. With a rate of 45 and 2070 minutes, one breakfast and one lunch give 90 − 11.25
	 * − 22.5 = 56.25.
	 */
	private static double obliczDieteDelegacjaKrajowa(DB_roz_del_ilosci k, long liczba_minut_w_delegacji_krajowej) {
		double stawka = Configuration.getOgolnyConf().getKraj().getDieta();
		double dieta = 0;
		dieta = obliczIloscDietyKraj(liczba_minut_w_delegacji_krajowej, stawka);

		if (k.getKraj().equalsIgnoreCase("polska")) {
			if (k.getCalodobowe_wyzywienie().equalsIgnoreCase("tak")) {
				log.debug("Pracodawaca zapewni\u0142 ca\u0142odobowe wyzywienie dla kraju " + k.getKraj());
				Double wysokosc_diety_gdy_zapewniony_posilek = Configuration.getOgolnyConf().getKraj()
						.getWysokosc_diety_gdy_pracodawca_zapewnil_posilek();
				dieta = Math.round((dieta * wysokosc_diety_gdy_zapewniony_posilek) * 100) / 100.0;
			} else {
				dieta -= (k.getZapewnione_sniadania() * 0.25 * stawka);
				dieta -= (k.getZapewnione_obiady() * 0.5 * stawka);
				dieta -= (k.getZapewnione_kolacje() * 0.25 * stawka);
			}
		}
		// Deductions can exceed the earned amount: at a rate of 45, 4 lunches on a 600-minute trip
		// give 22.5 − 90, so the result is floored at 0.
		if (dieta < 0) {
			dieta = 0;
		}
		// The "bez_rycz" fields and the plain fields receive the same values here. The allowance
		// count is the amount divided by the rate, so 56.25 at 45 gives 1.25.
		k.setIlosc_diet_bez_rycz(Tools.round2(dieta / stawka));
		k.setDieta_w_walucie_kraju_bez_rycz(dieta);
		k.setIlosc_diet(Tools.round2(dieta / stawka));
		k.setDieta_w_walucie_kraju(dieta);

		return Tools.round2(dieta);

	}

	/**
	 * City-transport lump sum for a domestic row: the uncovered days times the configured domestic
	 * lump sum, rounded. Any row whose country is not "polska", ignoring case, gets 0.
	 */
	private static double obliczRyczaltSrodkiMiejskieDelegacjaKrajowa(DB_roz_del_ilosci kraj) {
		int niezapewnione = 0;
		if (kraj.getKraj().equalsIgnoreCase("polska")) {
			niezapewnione = kraj.getNiezapewnione_doby_komunikacji_miejskiej();
		}
		double ryczalt = niezapewnione * Configuration.getOgolnyConf().getKraj().getRyczalt_komunikacja_miejska();
		return Tools.round2(ryczalt);
	}

	/**
	 * Lodging lump sum under the same rule: the uncovered nights times the configured domestic
	 * night lump sum, and 0 for rows of other countries.
	 */
	private static double obliczRyczaltZaNoclegDelegacjaKrajowa(DB_roz_del_ilosci k) {
		int niezapewnione = 0;
		if (k.getKraj().equalsIgnoreCase("polska")) {
			niezapewnione = k.getNiezapewnione_noclegi();
		}
		double ryczalt = niezapewnione * Configuration.getOgolnyConf().getKraj().getRyczalt_nocleg();
		return Tools.round2(ryczalt);
	}

	/**
	 * Adds minutes to a country's running total in the per-country map, creating the entry on
	 * first use. Keys must match exactly, so names that differ only in letter case are kept as
	 * separate entries.
	 */
	private static void ustawIloscMinutDlaKraju(Map<String, Long> kraje_minuty, String nazwa_kraju,
			Long ilosc_min_do_dodania) {
		if (kraje_minuty.containsKey(nazwa_kraju)) {
			Long minuty_w_kraju = kraje_minuty.get(nazwa_kraju);
			minuty_w_kraju = minuty_w_kraju + ilosc_min_do_dodania;

			kraje_minuty.put(nazwa_kraju, minuty_w_kraju);
		} else {
			kraje_minuty.put(nazwa_kraju, ilosc_min_do_dodania);
		}
	}

	/**
	 * Splits a foreign trip's route into minutes per country, walking the segments in list order.
	 * For each segment it measures the segment's duration and the stay since the previous arrival,
	 * then credits them to a country chosen by the branch chain below. Time in countries outside
	 * krajeDocelowe is held in buffer_minut and credited later to the next target reached, or to
	 * ostatni_docelowy. A border-crossing time is read, and required, only for overland exits from
	 * Poland and for overland arrivals into a target with no Poland exit pending. Malformed
	 * segment dates throw ParseException.
	 */
	private static Map<String, Long> iloscMinutDelegacjiZagranica(List<DB_roz_del_trasa> trasa,
			Set<String> krajeDocelowe) throws ParseException, DMException {
		// Transport types in this configured set mark a segment as flight-like. Once such a
		// segment is seen, is_samolot stays on and the flight branches, which read no border time,
		// handle every later segment until a target country is reached.
		Set<String> granica_odrazu = Configuration.getOgolnyConf().getZagranica().getGranica_odrazu();
		SimpleDateFormat sdf;
		Map<String, Long> kraje_minuty = new HashMap<String, Long>();
		// Walk state: buffer_minut holds minutes not yet credited to any country.
		// ostatni_czas_przyjazdu and ostatnia_data_przyjazdu keep the previous arrival, with the
		// empty date meaning none yet. ostatni_docelowy names the target used as a fallback, and
		// polska_wyjazd marks an exit from Poland that has not yet reached a target.
		Long buffer_minut = 0L;
		Long ostatni_czas_przyjazdu = 0L;
		String ostatnia_data_przyjazdu = "";
		String ostatni_docelowy = "";
		boolean is_samolot = false;
		boolean polska_wyjazd = false;
		if (!trasa.isEmpty()) {
			log.debug("Obliczanie ilosci minut w delegacji dla kazdego kraju.");
			// Each segment ends in exactly one branch of the chain: the first two catch departures
			// from Poland, the next two catch flight-like travel, and the rest split on
			// same-country, target and pending-exit cases. Every branch updates the
			// previous-arrival state before continuing. Minutes still in the buffer after the last
			// segment are added to no country.
			for (DB_roz_del_trasa row : trasa) {
				log.debug("*********** Rozliczanie kolejnego odcinka ************");
				boolean is_wyjazdu_docelowy = false;
				boolean is_przyjazdu_docelowy = false;
				String krajWyjazdu = row.getWyjazd_kraj();
				if (krajeDocelowe.contains(krajWyjazdu)) {
					is_wyjazdu_docelowy = true;
				}
				String krajPrzyjazdu = row.getPrzyjazd_kraj();
				if (krajeDocelowe.contains(krajPrzyjazdu)) {
					is_przyjazdu_docelowy = true;
				}
				// This check runs before the branches, so the segment that first uses a
				// flight-like transport is itself handled by the flight branches.
				if (!is_samolot && granica_odrazu.contains(row.getSrodek_transportu())) {
					is_samolot = true;
				}
				log.debug("polska_wyjazd = " + polska_wyjazd + " is_samolot = " + is_samolot);
				log.debug("==Kraj wyjazdu " + krajWyjazdu + " czy jest docelowy? " + is_wyjazdu_docelowy);
				log.debug("==Kraj przyjazdu " + krajPrzyjazdu + " czy jest docelowy? " + is_przyjazdu_docelowy);

				String dataWyjazduStr = row.getWyjazd_data();
				String godzinaWyjazduStr = row.getWyjazd_godzina();

				sdf = new SimpleDateFormat(Tools.date_hour_format);
				Date d1 = sdf.parse(dataWyjazduStr + ", " + godzinaWyjazduStr);
				long czas_wyjazdu = d1.getTime();

				// czas przyjazdu obecnego odcinka
				String dataPowrotuStr = row.getPrzyjazd_data();
				String godzinaPowrotuStr = row.getPrzyjazd_godzina();

				SimpleDateFormat sdf1 = new SimpleDateFormat(Tools.date_hour_format);
				Date d2 = sdf1.parse(dataPowrotuStr + ", " + godzinaPowrotuStr);
				long czas_przyjazdu = d2.getTime();

				// czas od ostatniego przyjazdu do obecnego wyjazdu
				long czas_od_ostatniego_przyjazdu_do_wyjazdu;
				// The empty-date sentinel means there is no previous arrival, so the first segment
				// has no stay time. Later gaps are measured in minutes and come out negative if a
				// segment departs before the previous arrival.
				if (ostatnia_data_przyjazdu.equalsIgnoreCase("")) {
					czas_od_ostatniego_przyjazdu_do_wyjazdu = 0l;
				} else {
					czas_od_ostatniego_przyjazdu_do_wyjazdu = (czas_wyjazdu - ostatni_czas_przyjazdu) / (1000 * 60);
				}
				log.debug("///Data z przyjazdu poprzedniego odcinka " + ostatnia_data_przyjazdu);
				log.debug("///Data z wyjazdu obecnego odcinka " + row.getWyjazd_data());
				log.debug("///Czas od ostatniego przyjazdu do obecnego wyjazdu = "
						+ (czas_od_ostatniego_przyjazdu_do_wyjazdu) / 60);

				// Czas trwania obecnego odcinka
				long ilosc_min_przyjazd_wyjazd = (czas_przyjazdu - czas_wyjazdu) / (1000 * 60);

				// Wyjazd z Polski srodkiem transportu innym niz samolot
				if (krajWyjazdu.equalsIgnoreCase("Polska") && !krajPrzyjazdu.equalsIgnoreCase(krajWyjazdu)
						&& !is_samolot) {
					// For an overland exit from Poland, the minutes from departure to the border,
					// plus any stay before departure, go to Poland. The minutes from the border to
					// arrival go to the arrival country if it is a target, and otherwise into the
					// buffer. Departing at 06:00, crossing at 09:00 and arriving in a target at
					// 13:00 credits 180 minutes to Poland and 240 minutes to that country.
					polska_wyjazd = true;
					// Pobieranie czasu granicy, jego brak konczy obliczenia
					long czas_granica;
					// Any parse failure here, including a missing date or hour, becomes a
					// DMException naming both countries, which aborts the whole settlement.
					try {
						String dataPrzekroczenia = row.getData_przekroczenia_granicy();
						String godzinaPrzekroczenia = row.getGodzina_przekroczenia_granicy();

						SimpleDateFormat sdf2 = new SimpleDateFormat(Tools.date_hour_format);
						Date d_granica = sdf2.parse(dataPrzekroczenia + ", " + godzinaPrzekroczenia);
						czas_granica = d_granica.getTime();
					} catch (Exception e) {
						// Brak czasu granicy - koncz obliczenia
						throw new DMException("Brak granicy dla odcinka, kraj wyjazdu " + krajWyjazdu
								+ " kraj przyjazdu " + krajPrzyjazdu);
					}

					long ilosc_minut_do_granicy = ((czas_granica - czas_wyjazdu) / (1000 * 60))
							+ czas_od_ostatniego_przyjazdu_do_wyjazdu;
					ustawIloscMinutDlaKraju(kraje_minuty, krajWyjazdu, ilosc_minut_do_granicy);
					log.debug("Zaktualizowana wartosc godzin dla kraju wyjazdu (wyjazd <-> granica) " + krajWyjazdu
							+ " ilosc godzin " + (kraje_minuty.get(krajWyjazdu) / 60) + " minuty "
							+ kraje_minuty.get(krajWyjazdu));
					// Poland becomes the fallback target, so the later branches that credit time
					// to ostatni_docelowy have a country to use.
					ostatni_docelowy = krajWyjazdu;
					long ilosc_minut_od_granicy = ((czas_przyjazdu - czas_granica) / (1000 * 60));

					// Jesli przyjazd jest do kraju docelowego kontynuuje
					// rozliczanie.
					if (is_przyjazdu_docelowy) {
						ustawIloscMinutDlaKraju(kraje_minuty, krajPrzyjazdu, ilosc_minut_od_granicy);
						log.debug("Zaktualizowana wartosc godzin dla kraju przyjazdu (granica <-> przyjazd) "
								+ krajPrzyjazdu + " ilosc godzin " + (kraje_minuty.get(krajPrzyjazdu) / 60)
								+ " minuty " + kraje_minuty.get(krajPrzyjazdu));
						buffer_minut = 0l;
						ostatni_docelowy = krajPrzyjazdu;
						// Reaching a target closes this Poland exit, so a later cross-border
						// arrival into a target again needs a border time.
						polska_wyjazd = false;
					} else {
						// przyjazd do kraju niedocelowego
						buffer_minut = ilosc_minut_od_granicy;
						log.debug("Dodawanie czasu (granica <-> przyjazd) do bufforu "
								+ (ilosc_minut_od_granicy / 60));
						log.debug("Buffor " + (buffer_minut / 60));
					}
					ostatni_czas_przyjazdu = czas_przyjazdu;
					ostatnia_data_przyjazdu = row.getPrzyjazd_data();
					continue;

				} else if (krajWyjazdu.equalsIgnoreCase("Polska") && !krajPrzyjazdu.equalsIgnoreCase(krajWyjazdu)
						&& is_samolot) {
					// For a flight-like exit from Poland, a positive stay before departure goes to
					// Poland and no border time is read. If the arrival is a target, the whole
					// segment duration goes there and the flight state is cleared, so a
					// 10:00–12:30 flight credits 150 minutes. Otherwise the duration joins the
					// buffer and Poland becomes the fallback target.
					polska_wyjazd = true;
					// Wyjazd samolotem
					// Przyjazd do niedocelowego kraju
					// Przyjazd do docelowego - zamkniecie
					if (is_przyjazdu_docelowy) {
						// Dodanie czasu od ostatniego przyjazdu do kraju wyjazdu
						if (czas_od_ostatniego_przyjazdu_do_wyjazdu > 0) {
							log.debug("Istnieja minuty od ostatniego przyjazdu dodaje do wyjazdu.");
							ustawIloscMinutDlaKraju(kraje_minuty, krajWyjazdu, czas_od_ostatniego_przyjazdu_do_wyjazdu);
							log.debug("Zaktualizowana wartosc godzin dla kraju przyjazdu " + krajWyjazdu
									+ " ilosc godzin " + (kraje_minuty.get(krajWyjazdu) / 60) + " minuty "
									+ kraje_minuty.get(krajWyjazdu));
							log.debug("w tym ilosc min od ostatniego przyjazdu do wyjazdu "
									+ (czas_od_ostatniego_przyjazdu_do_wyjazdu / 60));
						}

						log.debug("Kraj przyjazdu jest docelowy i srodke transportu to samolot.");

						ustawIloscMinutDlaKraju(kraje_minuty, krajPrzyjazdu, ilosc_min_przyjazd_wyjazd);
						log.debug("Zaktualizowana wartosc godzin dla kraju przyjazdu " + krajPrzyjazdu + " ilosc godzin "
								+ (kraje_minuty.get(krajPrzyjazdu) / 60) + " minuty " + kraje_minuty.get(krajPrzyjazdu));
						log.debug("w tym ilosc min wyjazdu do przyjazdu " + (ilosc_min_przyjazd_wyjazd / 60));
						buffer_minut = 0l;
						is_samolot = false;
						polska_wyjazd = false;
						ostatni_docelowy = krajPrzyjazdu;
						ostatni_czas_przyjazdu = czas_przyjazdu;
						ostatnia_data_przyjazdu = row.getPrzyjazd_data();
						continue;
					} else {
						if (czas_od_ostatniego_przyjazdu_do_wyjazdu > 0) {
							log.debug("Istnieja minuty od ostatniego przyjazdu dodaje do wyjazdu.");
							ustawIloscMinutDlaKraju(kraje_minuty, krajWyjazdu, czas_od_ostatniego_przyjazdu_do_wyjazdu);
							log.debug("Zaktualizowana wartosc godzin dla kraju przyjazdu " + krajWyjazdu
									+ " ilosc godzin " + (kraje_minuty.get(krajWyjazdu) / 60) + " minuty "
									+ kraje_minuty.get(krajWyjazdu));
							log.debug("w tym ilosc min od ostatniego przyjazdu do wyjazdu "
									+ (czas_od_ostatniego_przyjazdu_do_wyjazdu / 60));
						}
						buffer_minut += ilosc_min_przyjazd_wyjazd;
						log.debug("Dodawanie czasu do bufforu " + (ilosc_min_przyjazd_wyjazd / 60));
						log.debug("w tym ilosc min wyjazdu do przyjazdu " + (ilosc_min_przyjazd_wyjazd / 60));
						log.debug("Buffor " + (buffer_minut / 60));
						ostatni_docelowy = krajWyjazdu;
						ostatni_czas_przyjazdu = czas_przyjazdu;
						ostatnia_data_przyjazdu = row.getPrzyjazd_data();
						continue;
					}
				} else if (!is_przyjazdu_docelowy && is_samolot) {
					// Flight-like travel that lands outside the target set adds the segment
					// duration and the stay before it to the buffer. The fallback target moves
					// only when the departure country is a target, so the buffer is credited later
					// at the next target arrival or, when flying to Poland, to that fallback.
					buffer_minut += (ilosc_min_przyjazd_wyjazd + czas_od_ostatniego_przyjazdu_do_wyjazdu);
					log.debug("Dodawanie czasu do bufforu " + ((ilosc_min_przyjazd_wyjazd + czas_od_ostatniego_przyjazdu_do_wyjazdu) / 60));
					log.debug("w tym ilosc min wyjazdu do przyjazdu " + (ilosc_min_przyjazd_wyjazd / 60));
					log.debug("w tym ilosc min od ostatniego przyjazdu do wyjazdu " + (czas_od_ostatniego_przyjazdu_do_wyjazdu / 60));
					log.debug("Buffor " + (buffer_minut / 60));
					ostatni_czas_przyjazdu = czas_przyjazdu;
					ostatnia_data_przyjazdu = row.getPrzyjazd_data();
					if (is_wyjazdu_docelowy) {
						ostatni_docelowy = krajWyjazdu;
					}
					continue;

				} else if (is_przyjazdu_docelowy && is_samolot) {
					// Flight-like travel landing in a target has four cases that decide who
					// receives the buffer. When flying between two targets and the arrival is not
					// Poland, the stay before departure stays with the departure country, and the
					// buffer plus the flight go to the arrival country. A 120-minute stay, 60
					// buffered minutes and a 90-minute flight give the departure country 120
					// minutes and the arrival country 150.
					if (is_wyjazdu_docelowy && !krajPrzyjazdu.equalsIgnoreCase("polska")) {

						log.debug("Kraj przyjazdu jest docelowy i srodke transportu to samolot.");
						log.debug("Dodanie czasu od ostatniego przyjazdu wyjazdu dla kraju " + krajWyjazdu);
						ustawIloscMinutDlaKraju(kraje_minuty, krajWyjazdu, czas_od_ostatniego_przyjazdu_do_wyjazdu);
						log.debug("Zaktualizowana wartosc godzin dla kraju przyjazdu " + krajWyjazdu + " ilosc godzin "
								+ (kraje_minuty.get(krajWyjazdu) / 60) + " minuty " + kraje_minuty.get(krajWyjazdu));
						log.debug("w tym od ostatniego przyjazdu wyjazdu " + (czas_od_ostatniego_przyjazdu_do_wyjazdu / 60));

						log.debug("Dodanie czasu wyjazdu-przyjazd " + krajPrzyjazdu);
						ustawIloscMinutDlaKraju(kraje_minuty, krajPrzyjazdu, buffer_minut + ilosc_min_przyjazd_wyjazd);
						log.debug("Zaktualizowana wartosc godzin dla kraju przyjazdu " + krajPrzyjazdu + " ilosc godzin "
								+ (kraje_minuty.get(krajPrzyjazdu) / 60) + " minuty " + kraje_minuty.get(krajPrzyjazdu));
						log.debug("w tym buffor " + (buffer_minut / 60));
						log.debug("w tym ilosc min wyjazdu do przyjazdu " + (ilosc_min_przyjazd_wyjazd / 60));

					} else if (is_wyjazdu_docelowy && krajPrzyjazdu.equalsIgnoreCase("polska")) {
						// When returning to Poland, here itself a target, from a target country,
						// the stay, the buffer and the flight all go to the departure country, so
						// Poland's total gains nothing from this segment.
						log.debug("Dodanie czasu wyjazdu-przyjazd " + krajWyjazdu);
						ustawIloscMinutDlaKraju(kraje_minuty, krajWyjazdu,
								buffer_minut + czas_od_ostatniego_przyjazdu_do_wyjazdu + ilosc_min_przyjazd_wyjazd);
						log.debug("Zaktualizowana wartosc godzin dla kraju przyjazdu " + krajWyjazdu + " ilosc godzin "
								+ (kraje_minuty.get(krajWyjazdu) / 60) + " minuty " + kraje_minuty.get(krajWyjazdu));
						log.debug("w tym buffor " + (buffer_minut / 60));
						log.debug("w tym ilosc min wyjazdu do przyjazdu " + (ilosc_min_przyjazd_wyjazd / 60));
						log.debug("w tym od ostatniego przyjazdu wyjazdu " + (czas_od_ostatniego_przyjazdu_do_wyjazdu / 60));

					} else if (!is_wyjazdu_docelowy && krajPrzyjazdu.equalsIgnoreCase("polska")) {
						// Przypadek, gdy lece do Polski, a kraj wyjazdu nie jest
						// docelowy
						long ilosc_minut_do_dodania = buffer_minut + czas_od_ostatniego_przyjazdu_do_wyjazdu
								+ ilosc_min_przyjazd_wyjazd;
						// The stay, the buffer and the flight all go to ostatni_docelowy: 30
						// buffered minutes, a 45-minute stay and a 100-minute flight add 175
						// minutes to that country.
						ustawIloscMinutDlaKraju(kraje_minuty, ostatni_docelowy, ilosc_minut_do_dodania);
						log.debug("Zaktualizowana wartosc godzin dla ostatniego kraju docelowego " + ostatni_docelowy
								+ " ilosc godzin " + (kraje_minuty.get(ostatni_docelowy) / 60) + " minuty "
								+ kraje_minuty.get(ostatni_docelowy));
						log.debug("w tym buffor " + (buffer_minut / 60));
						log.debug("w tym ilosc min wyjazdu do przyjazdu " + (ilosc_min_przyjazd_wyjazd / 60));
						log.debug("w tym ilosc min od ostatniego przyjazdu do wyjazdu " + (czas_od_ostatniego_przyjazdu_do_wyjazdu / 60));
					} else {
						// In the remaining case, a target other than Poland is reached from a
						// non-target country and receives the buffer, the stay and the flight as
						// one sum.
						long ilosc_minut_do_dodania = buffer_minut + czas_od_ostatniego_przyjazdu_do_wyjazdu
								+ ilosc_min_przyjazd_wyjazd;
						ustawIloscMinutDlaKraju(kraje_minuty, krajPrzyjazdu, ilosc_minut_do_dodania);
						log.debug("Zaktualizowana wartosc godzin dla kraju przyjazdu " + krajPrzyjazdu + " ilosc godzin "
								+ (kraje_minuty.get(krajPrzyjazdu) / 60) + " minuty " + kraje_minuty.get(krajPrzyjazdu));
						log.debug("w tym buffor " + (buffer_minut / 60));
						log.debug("w tym ilosc min wyjazdu do przyjazdu " + (ilosc_min_przyjazd_wyjazd / 60));
						log.debug("w tym ilosc min od ostatniego przyjazdu do wyjazdu " + (czas_od_ostatniego_przyjazdu_do_wyjazdu / 60));
					}

					// Landing in a target ends the flight chain: the buffer is emptied, later
					// segments can need border times again, and the arrival country becomes the
					// fallback target.
					buffer_minut = 0l;
					is_samolot = false;
					ostatni_docelowy = krajPrzyjazdu;
					ostatni_czas_przyjazdu = czas_przyjazdu;
					ostatnia_data_przyjazdu = row.getPrzyjazd_data();
					continue;

				} else if (krajWyjazdu.equalsIgnoreCase(krajPrzyjazdu)) {
					// For travel within one country, a target country receives the buffer, the
					// segment and the stay before it, and the buffer is emptied. For a non-target
					// country, all of them join the buffer instead. The fallback target is left
					// unchanged.
					log.debug("Kraj przyjazdu = kraj wyjazdu");
					if (is_przyjazdu_docelowy) {
						ustawIloscMinutDlaKraju(kraje_minuty, krajPrzyjazdu,
								buffer_minut + ilosc_min_przyjazd_wyjazd + czas_od_ostatniego_przyjazdu_do_wyjazdu);
						log.debug("Zaktualizowana wartosc godzin dla kraju przyjazdu " + krajPrzyjazdu + " ilosc godzin "
								+ (kraje_minuty.get(krajPrzyjazdu) / 60) + " minuty " + kraje_minuty.get(krajPrzyjazdu));
						log.debug("w tym buffer " + (buffer_minut / 60));
						log.debug("w tym od ostatniego przyjazdu wyjazdu " + (czas_od_ostatniego_przyjazdu_do_wyjazdu / 60));
						log.debug("w tym od obecnego wyjazdu do przyjazdu " + (ilosc_min_przyjazd_wyjazd / 60));
						buffer_minut = 0l;
					} else {
						log.debug("Buffor przed dodaniem " + (buffer_minut / 60));
						buffer_minut += (ilosc_min_przyjazd_wyjazd + czas_od_ostatniego_przyjazdu_do_wyjazdu);
						log.debug("Buffor " + (buffer_minut / 60));
						log.debug("w tym od ostatniego przyjazdu wyjazdu " + (czas_od_ostatniego_przyjazdu_do_wyjazdu / 60));
						log.debug("w tym od obecnego wyjazdu do przyjazdu " + (ilosc_min_przyjazd_wyjazd / 60));
					}

					ostatni_czas_przyjazdu = czas_przyjazdu;
					ostatnia_data_przyjazdu = row.getPrzyjazd_data();
					continue;

				} else if (is_przyjazdu_docelowy && !polska_wyjazd) {

					// Pobieranie czasu granicy, jego brak konczy obliczenia
					long czas_granica;
					// This branch is reached for overland arrivals into a target from a different
					// country while no Poland exit is pending. It needs the border time and throws
					// DMException without it, ending the settlement.
					try {
						String dataPrzekroczenia = row.getData_przekroczenia_granicy();
						String godzinaPrzekroczenia = row.getGodzina_przekroczenia_granicy();

						SimpleDateFormat sdf2 = new SimpleDateFormat(Tools.date_hour_format);
						Date d_granica = sdf2.parse(dataPrzekroczenia + ", " + godzinaPrzekroczenia);
						czas_granica = d_granica.getTime();
					} catch (Exception e) {
						// Brak czasu granicy - koncz obliczenia
						throw new DMException("Brak granicy dla odcinka, kraj wyjazdu " + krajWyjazdu
								+ " kraj przyjazdu " + krajPrzyjazdu);
					}

					// Czas do granicy wraz z buforem trafia do ostatniego kraju docelowego
					long ilosc_minut_do_granicy = ((czas_granica - czas_wyjazdu) / (1000 * 60)) + buffer_minut
							+ czas_od_ostatniego_przyjazdu_do_wyjazdu;
					ustawIloscMinutDlaKraju(kraje_minuty, ostatni_docelowy, ilosc_minut_do_granicy);
					log.debug("Zaktualizowana wartosc godzin dla kraju wyjazdu (wyjazd <-> granica) " + ostatni_docelowy
							+ " ilosc godzin " + (kraje_minuty.get(ostatni_docelowy) / 60) + " minuty "
							+ kraje_minuty.get(ostatni_docelowy));
					log.debug("w tym od wyjazdu do granicy " + ((czas_granica - czas_wyjazdu) / (1000 * 60)) / 60);
					log.debug("w tym buffor " + (buffer_minut / 60));
					log.debug("w tym od ostatniego przyjazdu wyjazdu " + (czas_od_ostatniego_przyjazdu_do_wyjazdu / 60));

					// Departing at 08:00, crossing at 10:00 and arriving at 11:30, with 60
					// buffered minutes and no stay, gives the fallback country 120 + 60 = 180
					// minutes and the arrival country 90 minutes.
					long ilosc_minut_od_granicy = ((czas_przyjazdu - czas_granica) / (1000 * 60));
					ustawIloscMinutDlaKraju(kraje_minuty, krajPrzyjazdu, ilosc_minut_od_granicy);
					log.debug("Zaktualizowana wartosc godzin dla kraju przyjazdu (granica <-> przyjazd) " + krajPrzyjazdu
							+ " ilosc godzin " + (kraje_minuty.get(krajPrzyjazdu) / 60) + " minuty "
							+ kraje_minuty.get(krajPrzyjazdu));

					buffer_minut = 0l;
					ostatni_docelowy = krajPrzyjazdu;
					ostatni_czas_przyjazdu = czas_przyjazdu;
					ostatnia_data_przyjazdu = row.getPrzyjazd_data();
					continue;
				} else if (is_przyjazdu_docelowy && polska_wyjazd) {
					// A Poland exit is still pending, so no border time is read. The whole
					// segment, the buffer and the stay before departure go to the arrival country,
					// and the pending exit is closed. After an overland exit, the buffer holds
					// that exit's border-to-arrival minutes: 240 buffered minutes, a 60-minute
					// stay and a 180-minute segment credit 480 minutes.
					ustawIloscMinutDlaKraju(kraje_minuty, krajPrzyjazdu,
							ilosc_min_przyjazd_wyjazd + buffer_minut + czas_od_ostatniego_przyjazdu_do_wyjazdu);
					log.debug("Zaktualizowana wartosc minut dla kraju przyjazdu " + krajPrzyjazdu + " ilosc godzin "
							+ (kraje_minuty.get(krajPrzyjazdu) / 60) + " minuty " + kraje_minuty.get(krajPrzyjazdu));
					log.debug("w tym buffer " + (buffer_minut / 60));
					log.debug("w tym od ostatniego przyjazdu wyjazdu " + (czas_od_ostatniego_przyjazdu_do_wyjazdu / 60));
					log.debug("w tym od obecnego wyjazdu do przyjazdu " + (ilosc_min_przyjazd_wyjazd / 60));
					polska_wyjazd = false;
					buffer_minut = 0l;
					ostatni_docelowy = krajPrzyjazdu;
					ostatni_czas_przyjazdu = czas_przyjazdu;
					ostatnia_data_przyjazdu = row.getPrzyjazd_data();
					continue;
				} else if (!is_przyjazdu_docelowy) {
					// Any other arrival outside the target set puts the segment and the stay
					// before it into the buffer until a target country is reached.
					buffer_minut += ilosc_min_przyjazd_wyjazd + czas_od_ostatniego_przyjazdu_do_wyjazdu;
					ostatni_czas_przyjazdu = czas_przyjazdu;
					ostatnia_data_przyjazdu = row.getPrzyjazd_data();
					log.debug("Dodanie do bufforu " + (ilosc_min_przyjazd_wyjazd / 60));
					continue;
				}
			}
		}

		// The keys are the countries credited above, which can include Poland and countries absent
		// from krajeDocelowe; the caller only logs such extra keys.
		return kraje_minuty;
	}

	/**
	 * Foreign allowance for one destination row in that country's currency, written onto the row
	 * and returned rounded. Poland rows are rejected because they are settled by
	 * obliczDieteDelegacjaKrajowa. Full board, tested with Tools.isTak, scales the amount by the
	 * foreign factor and rounds it to cents. Otherwise each breakfast removes 15% of the rate and
	 * each lunch and supper 30%, each share rounded before being multiplied by its count. With a
	 * rate of 60 and 1700 minutes, one breakfast and one lunch give 80 − 9 − 18 = 53.
	 */
	private static double obliczDieteDelegacjaZagranica(DB_roz_del_ilosci krajDocelowy, long liczba_minut, double stawka)
			throws DMException {

		if (krajDocelowy.getKraj().equalsIgnoreCase("polska")) {
			throw new DMException("Polska nie jest rozliczana tak samo jak delegacja zagraniczna.");
		}

		double dieta = 0.0;

		dieta = obliczIloscDietyZagranica(liczba_minut, stawka);
		if (Tools.isTak(krajDocelowy.getCalodobowe_wyzywienie())) {
			log.debug("Pracodawaca zapewni\u0142 ca\u0142odobowe wyzywyenie dla kraju " + krajDocelowy);
			Double wysokosc_diety_gdy_zapewniony_posilek = Configuration.getOgolnyConf().getZagranica()
					.getWysokosc_diety_gdy_pracodawca_zapewnil_posilek();
			dieta = Math.round((dieta * wysokosc_diety_gdy_zapewniony_posilek) * 100) / 100.0;
		} else {
			log.debug("Standardowe odliczenie ilo\u015bci zapewnionych posi\u0142k\u00f3w dla kraju " + krajDocelowy);
			dieta -= krajDocelowy.getZapewnione_sniadania() * Tools.round2(0.15 * stawka);
			dieta -= krajDocelowy.getZapewnione_obiady() * Tools.round2(0.30 * stawka);
			dieta -= krajDocelowy.getZapewnione_kolacje() * Tools.round2(0.30 * stawka);
		}
		// Deductions can exceed the earned amount, so the result is floored at 0, and the
		// allowance count derived below is then 0 as well.
		if (dieta < 0)
			dieta = 0;

		krajDocelowy.setDieta_w_walucie_kraju_bez_rycz(dieta);
		krajDocelowy.setIlosc_diet_bez_rycz(Tools.round2(dieta / stawka));
		krajDocelowy.setDieta_w_walucie_kraju(dieta);
		krajDocelowy.setIlosc_diet(Tools.round2(dieta / stawka));

		return Tools.round2(dieta);
	}

	/**
	 * Checks the route against the application dates using the date-only Tools.date_format. The
	 * first segment may not depart before data_wyjazdu, and the last may not arrive after
	 * data_powrotu; same-day values pass. An empty route counts as consistent, while any exception
	 * during parsing is logged and returns false.
	 */
	private static boolean walidacjaDatTrasy(List<DB_roz_del_trasa> trasa, String data_wyjazdu, String data_powrotu) {
		SimpleDateFormat sdf;
		log.debug("Walidacja dat");
		if (trasa.isEmpty()) {
			return true;
		}
		try {
			String dataWyjazduStr = trasa.get(0).getWyjazd_data();
			log.debug("Data wyjazdu " + dataWyjazduStr + ", data wyjazdu(wniosek) " + data_wyjazdu);

			sdf = new SimpleDateFormat(Tools.date_format);
			Date d1 = sdf.parse(dataWyjazduStr);
			Date data_wy = sdf.parse(data_wyjazdu);

			if (d1.getTime() < data_wy.getTime()) {
				log.debug("data wyjazdu " + d1.getTime() + " data_wyjazdu(wniosek) " + data_wy.getTime());
				return false;
			}

			String dataPowrotuStr = trasa.get(trasa.size() - 1).getPrzyjazd_data();
			log.debug("Data powrotu " + dataPowrotuStr + ", data powrotu(wniosek) " + data_powrotu);

			SimpleDateFormat sdf1 = new SimpleDateFormat(Tools.date_format);
			Date d2 = sdf1.parse(dataPowrotuStr);
			Date data_pow = sdf1.parse(data_powrotu);

			if (d2.getTime() > data_pow.getTime()) {
				log.debug("data przyjazdu(wniosek) " + data_pow.getTime() + " data_przyjazdu " + d2.getTime());
				return false;
			}
			return true;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return false;
		}
	}

	/**
	 * Copies the basic application fields onto the settlement. The number, the name and the two
	 * dates are copied as found, which is null when a key is missing. The purpose, destination
	 * city, advance date, destination countries and transport turn null into an empty string.
	 */
	private static void dodajPodstawowe(DB_roz_del delegacja, Map<String, String> podstawowe) {

		delegacja.setNr_delegacji(podstawowe.get("nr_delegacji"));
		delegacja.setImie_nazwisko(podstawowe.get("imie_nazwisko"));

		String cel_delegacji = podstawowe.get("cel_delegacji");
		delegacja.setCel_delegacji(cel_delegacji != null && !cel_delegacji.equals("") ? cel_delegacji : "");

		delegacja.setData_odjazdu(podstawowe.get("data_odjazdu"));
		delegacja.setData_powrotu(podstawowe.get("data_powrotu"));

		String miasto_docelowe = podstawowe.get("miasto_docelowe");
		delegacja.setMiasto_docelowe((miasto_docelowe != null && !miasto_docelowe.equals("")) ? miasto_docelowe : "");

		String data_wydania_zaliczki = podstawowe.get("data_wydania_zaliczki");
		delegacja
				.setData_wydania_zaliczki(
						(data_wydania_zaliczki != null && !data_wydania_zaliczki.equals("")) ? data_wydania_zaliczki
								: "");

		String kraje = podstawowe.get("kraje_docelowe");
		delegacja.setKraje_docelowe((kraje != null && !kraje.equals("")) ? kraje : "");
		String srodek_transportu = podstawowe.get("srodek_transportu");
		delegacja.setSrodek_transportu((srodek_transportu != null && !srodek_transportu.equals("")) ? srodek_transportu
				: "");

	}

	/**
	 * Copies the vehicle record and validates the engine capacity with Tools.walidacjaDouble. It
	 * also stores the per-kilometre rate for the chosen vehicle, so the settlement carries that
	 * rate even when no mileage is calculated.
	 */
	private static void dodajEwidencje(DB_roz_del delegacja, Map<String, String> ewidencja_pojazdu) throws DMException {

		delegacja.setKoszty_paliwa(ewidencja_pojazdu.get("koszty_paliwa"));
		delegacja.setSr_lokomocji(ewidencja_pojazdu.get("sr_lokomocji"));
		delegacja.setMarka_pojazdu(ewidencja_pojazdu.get("marka_pojazdu"));
		delegacja.setNr_rejestracyjny(ewidencja_pojazdu.get("nr_rejestracyjny"));
		delegacja.setAdres_uzytkownika_pojazdu(ewidencja_pojazdu.get("adres_uzytkownika_pojazdu"));

		delegacja.setPojemnosc_silnika(Tools.walidacjaDouble(ewidencja_pojazdu.get("pojemnosc_silnika"),
				"Niepoprawna warto\u015b\u0107 pola pojemno\u015b\u0107 silnika."));
		double stawka = Tools.getStawkaKilometrowkiDlaPojazdu(delegacja.getSr_lokomocji());
		delegacja.setStawka_za_1_km(stawka);

	}

	private static void dodajKomentarz(DB_roz_del delegacja, Map<String, String> uwagi) throws DMException {
		delegacja.setUwagi(uwagi.get("uwagi"));
	}

	/**
	 * Turns route rows into segment entities appended to the settlement's existing list, keeping
	 * row order, which the minute calculations rely on. The format is chosen from the first row
	 * only. A "kraj" trip whose first row has wyjazd_miejscowosc gets empty country and border
	 * fields. Otherwise, when the first row has wyjazd_kraj, the countries and border date and
	 * hour are copied. If neither holds, including for an empty list, nothing is added.
	 */
	private static DB_roz_del dodajTrase(DB_roz_del delegacja, List<Map<String, String>> trasa) throws DMException {

		if (delegacja.getTyp_delegacji().equalsIgnoreCase("kraj") && !trasa.isEmpty()
				&& trasa.get(0).get("wyjazd_miejscowosc") != null) {
			for (Map<String, String> i : trasa) {
				DB_roz_del_trasa new_sciezka = new DB_roz_del_trasa();
				new_sciezka.setLp(Tools.walidacjaInteger(i.get("lp"), "Niepoprawna warto\u015bci pola lp."));

				new_sciezka.setWyjazd_miejscowosc(i.get("wyjazd_miejscowosc"));
				new_sciezka.setWyjazd_data(i.get("wyjazd_data"));
				new_sciezka.setWyjazd_godzina(i.get("wyjazd_godzina"));
				new_sciezka.setPrzyjazd_miejscowosc(i.get("przyjazd_miejscowosc"));
				new_sciezka.setPrzyjazd_data(i.get("przyjazd_data"));
				new_sciezka.setPrzyjazd_godzina(i.get("przyjazd_godzina"));
				new_sciezka.setSrodek_transportu(i.get("srodek_transportu"));
				new_sciezka.setKm(Tools.walidacjaDouble(i.get("km"),
						"Niepoprawna warto\u015b\u0107 pola ilo\u015bci kilometr\u00f3w w tabeli trasy."));
				new_sciezka.setWyjazd_kraj("");
				new_sciezka.setPrzyjazd_kraj("");
				new_sciezka.setData_przekroczenia_granicy("");
				new_sciezka.setGodzina_przekroczenia_granicy("");

				delegacja.getTrasa().add(new_sciezka);
			}
		} else if (!trasa.isEmpty() && (trasa.get(0).get("wyjazd_kraj") != null)) {

			for (Map<String, String> i : trasa) {
				DB_roz_del_trasa new_sciezka = new DB_roz_del_trasa();
				new_sciezka.setLp(Tools.walidacjaInteger(i.get("lp"), "Niepoprawna warto\u015bci pola lp."));

				new_sciezka.setWyjazd_kraj(i.get("wyjazd_kraj"));
				new_sciezka.setWyjazd_miejscowosc(i.get("wyjazd_miejscowosc"));
				new_sciezka.setWyjazd_data(i.get("wyjazd_data"));
				new_sciezka.setWyjazd_godzina(i.get("wyjazd_godzina"));
				new_sciezka.setPrzyjazd_kraj(i.get("przyjazd_kraj"));
				new_sciezka.setPrzyjazd_miejscowosc(i.get("przyjazd_miejscowosc"));
				new_sciezka.setPrzyjazd_data(i.get("przyjazd_data"));
				new_sciezka.setPrzyjazd_godzina(i.get("przyjazd_godzina"));
				new_sciezka.setSrodek_transportu(i.get("srodek_transportu"));
				new_sciezka.setKm(Tools.walidacjaDouble(i.get("km"),
						"Niepoprawna warto\u015b\u0107 pola ilo\u015bci kilometr\u00f3w w tabeli trasy."));

				new_sciezka.setData_przekroczenia_granicy(i.get("data_przekroczenia_granicy"));
				new_sciezka.setGodzina_przekroczenia_granicy(i.get("godzina_przekroczenia_granicy"));

				delegacja.getTrasa().add(new_sciezka);
			}
		}

		return delegacja;
	}

	/**
	 * Rejects any segment whose departure is later than its arrival, naming its lp in the
	 * DMException. Equal times pass, and the order between segments is not checked. Unparseable
	 * dates throw ParseException before the comparison.
	 */
	private static void walidacjaTrasy(DB_roz_del delegacja) throws ParseException, DMException {
		SimpleDateFormat sdf;

		if (delegacja.getTrasa().size() > 0) {
			for (DB_roz_del_trasa odcinek : delegacja.getTrasa()) {
				String dataWyjazduStr = odcinek.getWyjazd_data();
				String godzinaWyjazduStr = odcinek.getWyjazd_godzina();

				sdf = new SimpleDateFormat(Tools.date_hour_format);
				Date d1 = sdf.parse(dataWyjazduStr + ", " + godzinaWyjazduStr);
				long wyjazd = d1.getTime();

				String dataPrzyjazduStr = odcinek.getPrzyjazd_data();
				String godzinaPrzyjazduStr = odcinek.getPrzyjazd_godzina();

				sdf = new SimpleDateFormat(Tools.date_hour_format);
				Date d2 = sdf.parse(dataPrzyjazduStr + ", " + godzinaPrzyjazduStr);
				long przyjazd = d2.getTime();

				if (wyjazd > przyjazd) {
					throw new DMException("Data wyjazdu jest wi\u0119ksza od daty przyjazdu w wierszu " + odcinek.getLp());
				}
			}
		}
	}

	/**
	 * Builds one quantity row per input map and appends it to the settlement. A domestic trip may
	 * have at most one row, checked before anything is added, and each count is validated with
	 * Tools.walidacjaInteger. Domestic rows are forced to the country "Polska" with 0.0 station
	 * transfers, which is what lets obliczDelegacjeKraj find them. Foreign rows take their country
	 * and validated transfer count from the map.
	 */
	private static DB_roz_del dodajIlosciowe(DB_roz_del delegacja, List<Map<String, String>> ilosciowe)
			throws DMException {
		if (delegacja.getTyp_delegacji().equalsIgnoreCase("kraj") && ilosciowe.size() > 1) {
			throw new DMException("Za du\u017co wierszy w tabeli z ilo\u015bciowymi danymi dla delegacji krajowej nr "
					+ delegacja.getNr_delegacji());
		}

		for (Map<String, String> i : ilosciowe) {
			DB_roz_del_ilosci new_ilosc = new DB_roz_del_ilosci();
			new_ilosc.setNiezapewnione_doby_komunikacji_miejskiej(
					Tools.walidacjaInteger(i.get("niezapewnione_doby_komunikacji_miejskiej"),
							"Niepoprawna warto\u015b\u0107 pola niezapewnionych d\u00f3b komunikacji miejskiej."));
			new_ilosc.setNiezapewnione_noclegi(Tools.walidacjaInteger(i.get("niezapewnione_noclegi"),
					"Niepoprawna warto\u015b\u0107 pola niezapewnionych nocleg\u00f3w."));
			new_ilosc.setZapewnione_sniadania(Tools.walidacjaInteger(i.get("zapewnione_sniadania"),
					"Niepoprawna warto\u015b\u0107 pola zapewnionych \u015bniada\u0144."));
			new_ilosc.setZapewnione_obiady(Tools.walidacjaInteger(i.get("zapewnione_obiady"),
					"Niepoprawna warto\u015b\u0107 pola zapewnionych obiad\u00f3w."));
			new_ilosc.setZapewnione_kolacje(Tools.walidacjaInteger(i.get("zapewnione_kolacje"),
					"Niepoprawna warto\u015b\u0107 pola zapewnionych kolacji."));
			new_ilosc
					.setCalodobowe_wyzywienie(
							Tools.walidacjaTakNie(i.get("calodobowe_wyzywienie"),
									"Niepoprawna warto\u015b\u0107 "
											+ "pola ilo\u015bci miast w kt\u00f3rych niezapewnione przejazd\u00f3w do lub z "
											+ "dworca."));

			if (delegacja.getTyp_delegacji().equalsIgnoreCase("kraj")) {
				new_ilosc.setNiezapewnione_przejazdy_do_z_dworca(0.0);
				new_ilosc.setKraj("Polska");
			} else {
				new_ilosc
						.setNiezapewnione_przejazdy_do_z_dworca(
								Tools.walidacjaDouble(i.get("niezapewnione_przejazdy_do_z_dworca"),
										"Niepoprawna warto\u015b\u0107 "
												+ "pola ilo\u015bci miast w kt\u00f3rych niezapewnione przejazd\u00f3w do lub z "
												+ "dworca."));
				new_ilosc.setKraj(i.get("kraj"));
			}

			delegacja.getIlosci().add(new_ilosc);
		}

		return delegacja;
	}

	/**
	 * Domestic settlement: one minute span for the whole route, optional mileage, and the
	 * allowance and lump sums from the first quantity row for Poland. If no such row exists, the
	 * minute, allowance, lump-sum and mileage fields on the settlement keep their previous values,
	 * because they are set only inside the loop.
	 */
	private static void obliczDelegacjeKraj(DB_roz_del kraj) throws DMException {

		long liczba_minut_w_delegacji_krajowej = iloscMinutDelegacjiKraj(kraj);
		double stawka = Configuration.getOgolnyConf().getKraj().getDieta();
		double dieta = 0;
		double kilometrowka = 0;

		if (!kraj.getKoszty_paliwa().equalsIgnoreCase("przedstawiono")
				&& !kraj.getSr_lokomocji().equalsIgnoreCase("")) {
			kilometrowka = obliczKilometrowkeWspolne(kraj);
			log.debug("kilometrowka = " + kilometrowka);
		}

		for (DB_roz_del_ilosci k : kraj.getIlosci()) {

			if (!k.getKraj().equalsIgnoreCase("polska")) {
				continue;
			}
			dieta = obliczDieteDelegacjaKrajowa(k, liczba_minut_w_delegacji_krajowej);
			double srodkiMiejskie = obliczRyczaltSrodkiMiejskieDelegacjaKrajowa(k);
			double noclegi = obliczRyczaltZaNoclegDelegacjaKrajowa(k);

			log.debug("Obliczona dieta = " + dieta + " ryczalt srodki miejskie " + srodkiMiejskie
					+ "  ryczalt za noclegi " + noclegi);
			kraj.setMinuty_w_delegacji(liczba_minut_w_delegacji_krajowej);
			kraj.setDieta_kraj(Tools.round2(dieta));
			kraj.setRyczalt_srodki_miejskie_kraj(Tools.round2(srodkiMiejskie));
			kraj.setRyczalt_noclegi_kraj(Tools.round2(noclegi));

			kraj.setKilometrowka(Tools.round2(kilometrowka));

			k.setStawka_diety(stawka);
			k.setMinuty_w_delegacji(liczba_minut_w_delegacji_krajowej);
			k.setWaluta(Configuration.getOgolnyConf().getNazwaPolskiejWaluty());
			k.setRyczalt_doby_kom_miejskiej(Tools.round2(srodkiMiejskie));
			k.setRyczalt_noclegi(Tools.round2(noclegi));
			// Only the first Poland row is used, and dodajIlosciowe already limits domestic trips
			// to one row.
			break;
		}

		// Domestic expenses all carry the Polish currency set in dodajWydatki, so each gets rate
		// 1.0 and a PLN cost equal to its cost. The total is set even for an empty list, as 0.
		double sumaKosztowWydatkow = 0.0;
		for (DB_roz_del_wydatki k : kraj.getWydatki()) {
			sumaKosztowWydatkow += k.getKoszt();
			k.setKurs(1.0);
			k.setKoszt_pln(k.getKoszt());
		}

		kraj.setSuma_wydatki(Tools.round2(sumaKosztowWydatkow));

	}

	/**
	 * Foreign settlement: collects the non-empty destination names, fetches exchange rates for the
	 * trip's currencies at data_do_kursow_walutowych and splits the route minutes per country,
	 * then settles each destination row. Foreign rows are computed in their own currency and
	 * converted, and only their PLN sums reach the settlement. A Poland row uses the domestic
	 * rules and writes its amounts directly to the domestic fields, so with several Poland rows
	 * the last one wins.
	 */
	private static void obliczDelegacjeZagranica(DB_roz_del zagranica, String data_do_kursow_walutowych)
			throws DMException, ParseException {

		Set<String> nazwy_walut_krajow = Kurs.pobierzNazwyWalutDlaDelegacji(zagranica);
		Set<String> kraje_docelowe = new HashSet<String>();
		for (DB_roz_del_ilosci i : zagranica.getIlosci()) {
			if (i.getKraj().equalsIgnoreCase("")) {
				continue;
			}
			log.debug("kraj_docelowy: " + i.getKraj());
			kraje_docelowe.add(i.getKraj());
		}
		HashMap<String, String[]> kursy_walut = Kurs.pobierzKursWaluty(nazwy_walut_krajow, data_do_kursow_walutowych);
		Map<String, Long> kraje_minuty = iloscMinutDelegacjiZagranica(zagranica.getTrasa(), kraje_docelowe);

		// Warning kraj ktory nie istnieje w krajach docelowych
		for (String nazwa_kraju : kraje_minuty.keySet()) {
			if (!kraje_docelowe.contains(nazwa_kraju)) {
				log.debug("UWAGA ZOSTAL ROZLICZONY KRAJ KTORY NIE JEST DOCELOWYM. KRAJ " + nazwa_kraju);
			}
		}

		for (String nazwa_kraju : kraje_minuty.keySet()) {
			log.debug("Kraj = " + nazwa_kraju + ", ilosc minut = " + kraje_minuty.get(nazwa_kraju));
		}
		long minuty_w_delegacji = 0;
		double dieta_zagranica_w_pln = 0.0;
		double ryczalt_srodki_miejskie_zagranica = 0.0;
		double ryczalt_za_noclegi_zagranica = 0.0;
		double ryczalt_za_przejazdu_do_z_dworca_zagranica = 0.0;

		for (DB_roz_del_ilosci kraj_docelowy : zagranica.getIlosci()) {
			double dieta_w_walucie = 0.0, kurs;
			String nazwa_kraju = kraj_docelowy.getKraj();
			if (nazwa_kraju.equalsIgnoreCase("")) {
				continue;
			}
			log.debug("Rozliczenia kraju " + nazwa_kraju);
			// A destination never credited by the route gets 0 minutes, so its allowance is 0
			// while its lump sums, which do not depend on time, still count.
			Long minuty = kraje_minuty.get(nazwa_kraju);
			if (minuty == null) {
				minuty = 0L;
			}
			kraj_docelowy.setMinuty_w_delegacji(minuty);
			minuty_w_delegacji += minuty;

			log.debug("Rozliczenie diety dla kraju " + nazwa_kraju + " ilosc minut " + minuty);

			if (!nazwa_kraju.equalsIgnoreCase("Polska")) {
				// The configured entry for a country is an array read as currency name, daily rate
				// and lodging limit. The fetched rate entry is read as rate, rate date and a
				// divisor, and dividing by the divisor gives the rate per unit: a rate of 430 with
				// a divisor of 100 gives 4.3.
				String nazwa_waluty = Configuration.getOgolnyConf().getZagranica().getDieta().get(nazwa_kraju)[0];
				String data_kursu = kursy_walut.get(nazwa_waluty)[1];
				double przelicznik = Tools.parseDouble(kursy_walut.get(nazwa_waluty)[2]);

				kurs = Tools.parseDouble(kursy_walut.get(nazwa_waluty)[0]);
				kurs = kurs / przelicznik;
				kraj_docelowy.setWaluta(nazwa_waluty);

				kraj_docelowy.setKurs_walutowy(kurs);
				kraj_docelowy.setData_kursu(data_kursu);
				log.debug("Rozliczenie kraju zagranicznego, nazwa waluty " + nazwa_waluty + " kurs walutowy " + kurs);

				double stawka_diety_w_walucie = Tools.round2(
						Tools.parseDouble(Configuration.getOgolnyConf().getZagranica().getDieta().get(nazwa_kraju)[1]));
				kraj_docelowy.setStawka_diety(stawka_diety_w_walucie);
				log.debug("Stawka diety zagranicznej dla kraju " + nazwa_kraju + " stawka = " + stawka_diety_w_walucie);

				dieta_w_walucie = obliczDieteDelegacjaZagranica(kraj_docelowy, minuty, stawka_diety_w_walucie);
				// The allowance is converted with Tools.wymnozenieKwotyiKursu and added unrounded,
				// and the sum is rounded once when stored. Each lump sum below is instead rounded
				// per country before being added.
				dieta_zagranica_w_pln += Tools.wymnozenieKwotyiKursu(dieta_w_walucie, kurs);
				log.debug("Dieta w walucie " + dieta_w_walucie + ", dieta w pln " + dieta_zagranica_w_pln);

				log.debug("Zapisywanie daty oraz kursu walutowego dla kraju " + kraj_docelowy.getKraj());

				double stawka_za_noclegi = Tools
						.parseDouble(Configuration.getOgolnyConf().getZagranica().getDieta().get(nazwa_kraju)[2]);

				Integer niezapewnione_doby_kom_miejskiej = kraj_docelowy.getNiezapewnione_doby_komunikacji_miejskiej();
				// The city-transport lump sum uses the daily rate in local currency, so 2 days at
				// 60 give 12, which is then converted at the row's rate.
				double ryczalt_srodki_miejskie_w_walucie = ryczaltSrodkamiMiejskimiZagranica(
						niezapewnione_doby_kom_miejskiej, stawka_diety_w_walucie);

				kraj_docelowy.setRyczalt_doby_kom_miejskiej(ryczalt_srodki_miejskie_w_walucie);

				ryczalt_srodki_miejskie_zagranica += Tools
						.round2(Tools.wymnozenieKwotyiKursu(ryczalt_srodki_miejskie_w_walucie, kurs));

				Integer niezapewnione_noclegi = kraj_docelowy.getNiezapewnione_noclegi();
				double ryczalt_za_noclegi_w_walucie = ryczaltNoclegZagranica(niezapewnione_noclegi, stawka_za_noclegi);

				kraj_docelowy.setRyczalt_noclegi(ryczalt_za_noclegi_w_walucie);
				ryczalt_za_noclegi_zagranica += Tools
						.round2(Tools.wymnozenieKwotyiKursu(ryczalt_za_noclegi_w_walucie, kurs));

				Double ilosc_miast_niezapewnione_przejazdy_do_z_dworca = kraj_docelowy
						.getNiezapewnione_przejazdy_do_z_dworca();
				double ryczalt_dojazdy_dworzec = ryczaltDojazdyDworzecZagranica(
						ilosc_miast_niezapewnione_przejazdy_do_z_dworca, stawka_diety_w_walucie);
				kraj_docelowy.setRyczalt_przejazdy_do_z_dworca(ryczalt_dojazdy_dworzec);
				ryczalt_za_przejazdu_do_z_dworca_zagranica += Tools
						.round2(Tools.wymnozenieKwotyiKursu(ryczalt_dojazdy_dworzec, kurs));

			} else {
				// Poland within a foreign trip is settled with the domestic rules on the minutes
				// credited to it, and obliczDieteDelegacjaKrajowa also writes the allowance fields
				// onto this row.
				double stawka_diety_krajowej = Configuration.getOgolnyConf().getKraj().getDieta();
				kraj_docelowy.setStawka_diety(stawka_diety_krajowej);
				double dieta_krajowa = obliczDieteDelegacjaKrajowa(kraj_docelowy, minuty);
				log.debug("Dieta krajowa " + dieta_krajowa + " stawka " + stawka_diety_krajowej);
				zagranica.setDieta_kraj(Tools.round2(dieta_krajowa));

				kraj_docelowy.setWaluta(Configuration.getOgolnyConf().getNazwaPolskiejWaluty());

				double srodkiMiejskie_kraj = obliczRyczaltSrodkiMiejskieDelegacjaKrajowa(kraj_docelowy);
				kraj_docelowy.setRyczalt_doby_kom_miejskiej(srodkiMiejskie_kraj);
				double noclegi_kraj = obliczRyczaltZaNoclegDelegacjaKrajowa(kraj_docelowy);
				kraj_docelowy.setRyczalt_noclegi(noclegi_kraj);

				zagranica.setRyczalt_srodki_miejskie_kraj(Tools.round2(srodkiMiejskie_kraj));
				zagranica.setRyczalt_noclegi_kraj(Tools.round2(noclegi_kraj));

			}

		}

		log.debug("Obliczona dieta zagraniczna = " + dieta_zagranica_w_pln + " dieta krajowa "
				+ zagranica.getDieta_kraj());
		log.debug("Ryczalt srodki miejskie " + ryczalt_srodki_miejskie_zagranica + "  ryczalt za noclegi "
				+ ryczalt_za_noclegi_zagranica + " ryczalt za dojazdy do z dworca "
				+ ryczalt_za_przejazdu_do_z_dworca_zagranica);
		double kilometrowka = 0;

		if (!zagranica.getKoszty_paliwa().equalsIgnoreCase("przedstawiono")
				&& !zagranica.getSr_lokomocji().equalsIgnoreCase("")) {
			kilometrowka = obliczKilometrowkeWspolne(zagranica);
			log.debug("kilometrowka = " + kilometrowka);
		}
		// Total minutes is summed over destination rows only, so minutes credited to countries
		// without a row are not included.
		zagranica.setMinuty_w_delegacji(minuty_w_delegacji);
		zagranica.setDieta_zagranica(Tools.round2(dieta_zagranica_w_pln));
		zagranica.setRyczalt_noclegi_zagranica(Tools.round2(ryczalt_za_noclegi_zagranica));
		zagranica.setRyczalt_srodki_miejskie_zagranica(Tools.round2(ryczalt_srodki_miejskie_zagranica));
		zagranica.setRyczalt_za_przejazdy_do_z_dworca(Tools.round2(ryczalt_za_przejazdu_do_z_dworca_zagranica));
		zagranica.setKilometrowka(Tools.round2(kilometrowka));

		double sumaKosztowWydatkow = 0.0;
		// Expenses may use several currencies, so rates for their distinct names are fetched once
		// at the same rate date. With no expenses, no rates are fetched and suma_wydatki keeps its
		// previous value.
		Set<String> wydatki_nazwy_walut = new HashSet<String>();
		for (DB_roz_del_wydatki k : zagranica.getWydatki()) {
			wydatki_nazwy_walut.add(k.getWaluta());
		}
		if (wydatki_nazwy_walut.size() > 0) {
			HashMap<String, String[]> wydatki_kursy_walut = Kurs.pobierzKursWaluty(wydatki_nazwy_walut,
					data_do_kursow_walutowych);
			for (DB_roz_del_wydatki k : zagranica.getWydatki()) {
				String nazwa_waluty = k.getWaluta();
				String data_kursu = wydatki_kursy_walut.get(nazwa_waluty)[1];
				double przelicznik = Tools.parseDouble(wydatki_kursy_walut.get(nazwa_waluty)[2]);
				// PLN gets rate 1, but its date and divisor are still read from the fetched map,
				// so the map must contain a PLN entry whenever an expense is in PLN.
				double kurs = nazwa_waluty.compareTo("PLN") == 0 ? 1
						: Tools.parseDouble(wydatki_kursy_walut.get(nazwa_waluty)[0]);

				kurs = kurs / przelicznik;
				log.debug("Nazwa waluty: " + nazwa_waluty + " data kursu: " + data_kursu + " kurs: " + kurs);
				Double kursPln = Tools.wymnozenieKwotyiKursu(k.getKoszt(), kurs);

				sumaKosztowWydatkow += kursPln;
				k.setKurs(kurs);
				k.setKoszt_pln(kursPln);
			}
			zagranica.setSuma_wydatki(Tools.round2(sumaKosztowWydatkow));
		}
	}

	/**
	 * Creates one expense entity per input map and appends it to the settlement. The trip type is
	 * compared with "kraj" case-sensitively here, and such trips take the configured Polish
	 * currency name. Other trips keep the row's waluta, which obliczDelegacjeZagranica converts
	 * later.
	 */
	private static DB_roz_del dodajWydatki(DB_roz_del delegacja, List<Map<String, String>> wydatki) throws DMException {

		// w delegacjach krajowych wszystkie wydatki sa w pln

		for (Map<String, String> i : wydatki) {

			String waluta = "";

			if (delegacja.getTyp_delegacji().compareTo("kraj") == 0) {
				waluta = Configuration.getOgolnyConf().getNazwaPolskiejWaluty();
			} else {
				waluta = i.get("waluta");
			}
			DB_roz_del_wydatki new_wydatki = new DB_roz_del_wydatki();
			new_wydatki.setNazwa_wydatku(i.get("nazwa_wydatku"));
			new_wydatki.setRodzaj_wydatku(i.get("rodzaj_wydatku"));
			new_wydatki.setKoszt(Tools.parseDouble(i.get("koszt")));
			new_wydatki.setWaluta(waluta);
			new_wydatki.setData(i.get("data"));

			delegacja.getWydatki().add(new_wydatki);

		}

		return delegacja;
	}

	/**
	 * Deletes any stored settlement with this number, in its own committed transaction, once the
	 * new object is built, validated and calculated, so a validation failure leaves the stored
	 * settlement as it was. For foreign trips the rate date is chosen from the old record first.
	 */
	public static DB_roz_del zapiszDaneiObliczDelegacje(String proc_id, String act_id,
			DB_roz_del nowy_obiekt_delegacja, boolean oblicz, String typ_delegacji, Map<String, String> podstawowe,
			Map<String, String> uwagi, List<Map<String, String>> ilosciowe, Map<String, String> ewidencja_pojazdu,
			List<Map<String, String>> trasa_store, List<Map<String, String>> wydatki_store) throws Exception {

		// Stays empty for domestic trips, which never read exchange rates.
		String data_dla_kursow = "";

		// Odczyt poprzedniego rozliczenia tej delegacji, usuwanego po obliczeniu nowego
		Session session = DMHibernateUtil.getSession();
		session.beginTransaction();
		// Looked up by the delegation number from the form; null means no earlier settlement
		// exists, and nothing is deleted at the end.
		DB_roz_del rozliczenie_do_usuniecia = session.get(DB_roz_del.class,
				podstawowe.get("nr_delegacji"));

		if (typ_delegacji.equalsIgnoreCase("zagranica")) {
			data_dla_kursow = Kurs.wybierzDateKursu(proc_id, act_id, rozliczenie_do_usuniecia);
		}
		log.debug("data_dla_kursow: " + data_dla_kursow);
		session.getTransaction().commit();
		// The type is set first because dodajTrase, dodajIlosciowe and dodajWydatki branch on it.
		nowy_obiekt_delegacja.setTyp_delegacji(typ_delegacji);
		dodajPodstawowe(nowy_obiekt_delegacja, podstawowe);
		dodajEwidencje(nowy_obiekt_delegacja, ewidencja_pojazdu);
		dodajKomentarz(nowy_obiekt_delegacja, uwagi);
		// Segments must exist before walidacjaTrasy, the date check and the calculations, which
		// read the first and last segment.
		dodajTrase(nowy_obiekt_delegacja, trasa_store);
		walidacjaTrasy(nowy_obiekt_delegacja);
		dodajIlosciowe(nowy_obiekt_delegacja, ilosciowe);

		// Expenses are read only when the first map is non-null and has nazwa_wydatku and the
		// configuration shows the expense table. wydatki_store must hold at least one element,
		// since get(0) on an empty list throws IndexOutOfBoundsException.
		if (wydatki_store.get(0) != null && wydatki_store.get(0).get("nazwa_wydatku") != null
				&& Configuration.getOgolnyConf().isTabela_wydatkow_widoczna())
			dodajWydatki(nowy_obiekt_delegacja, wydatki_store);

		// A mismatch with the application dates is recorded only as a flag, and the calculation
		// runs either way.
		nowy_obiekt_delegacja.setDaty_zgodne_z_wnioskiem(walidacjaDatTrasy(nowy_obiekt_delegacja.getTrasa(),
				nowy_obiekt_delegacja.getData_odjazdu(), nowy_obiekt_delegacja.getData_powrotu()));

		// With oblicz false, the object is filled and validated but no amounts are computed, and
		// the old record is still deleted below.
		if (oblicz) {
			log.debug("Obliczanie delegacji o numerze wniosku = " + nowy_obiekt_delegacja.getNr_delegacji());

			if (typ_delegacji.equalsIgnoreCase("kraj")) {
				obliczDelegacjeKraj(nowy_obiekt_delegacja);
			} else {
				obliczDelegacjeZagranica(nowy_obiekt_delegacja, data_dla_kursow);
			}
		}

		// A DMException from the calculation, such as a missing border time, also skips this
		// deletion, because it propagates before this point.
		session.beginTransaction();
		if (rozliczenie_do_usuniecia != null) {
			session.delete(rozliczenie_do_usuniecia);
		}
		session.getTransaction().commit();
		return nowy_obiekt_delegacja;
	}

}
