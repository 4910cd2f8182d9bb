package com.talrarex.DelegacjeModule.util;

import com.talrarex.CUF.util.extension.SharkClientFunctions;
import com.talrarex.DelegacjeModule.conf.Configuration;
import com.talrarex.DelegacjeModule.util.DbMap.DB_roz_del;
import com.talrarex.DelegacjeModule.util.DbMap.DB_roz_del_ilosci;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.springframework.util.StringUtils;

/**
 * Works out the exchange-rate date for a foreign business trip settlement and fetches average
 * exchange rates for it from the NBP XML tables.
 */
public class Kurs {
	
    private static Logger log = Logger.getLogger(Kurs.class);
    
    /**
     * Source of the rate date chosen in wybierzDateKursu; ODSWIEZANIE is both the starting value
     * and the switch default, meaning today shifted by a configured number of days.
     */
    private static enum Wybor {
    	Z_POLA, Z_DATY_ZALICZKI, ODSWIEZANIE, Z_ROZLICZENIA
    }
    
    /**
     * Metoda wybiera z zagranicznych delegacji najpóźniejszą datę kursu (wybiera najpóźniejszą datę (najpóźniesze rozliczenie) na podstawie przekazanej delegacji, we wzorze daty co prawda jest pole kraj, ale jest uzywane jedynie jako identyfikator)
     * @param zagranica - rozliczenie (wg. wzoru)
     * @return najpóźniejsza data kursu jako string (format ma zostać niezmieniony), jeżeli pustą to zwraca pusty string
     */
    private static String wybierzMaxZDatyKursu(DB_roz_del zagranica) {
        String max_data = "";
        // Keyed by country, so several rows for the same country keep only the last one's date.
        Map<String, String> daty_kursu_krajow = new HashMap<String, String>();
        if (zagranica != null) {
            for (DB_roz_del_ilosci k : zagranica.getIlosci()) {
                if (k.getKraj().equalsIgnoreCase("") || 
                		k.getKraj().equalsIgnoreCase("polska"))
                {
                    continue;
                }
                daty_kursu_krajow.put(k.getKraj(), k.getData_kursu());
            }
        }
        log.debug("daty_kursu_krajow.size(): " + daty_kursu_krajow.size());

        // Keeps the latest parsed date but returns it in its original string form. Empty and null
        // dates are skipped, and when none remain the result is "".
        if (!daty_kursu_krajow.isEmpty()) {
            long max_czas = 0;
            for (String k : daty_kursu_krajow.keySet()) {
                String data_dla_kraju = daty_kursu_krajow.get(k);
                if (data_dla_kraju != null && !data_dla_kraju.equals("")) {
                    long czas = Tools.zmienStringNaDate(data_dla_kraju).getTime();
                    if (max_czas < czas) {
                        max_czas = czas;
                        max_data = data_dla_kraju;
                    }
                }
            }
        }

        log.debug("max_data: " + max_data);
        return max_data;
    }
    
    /**
     * Metoda sprawdza czy dla delegacji zagranicznej zostały juz ustawione daty kursu (jeżeli chociaż jedno pole jest ustawione zwraca true, dla wszystkich pustych lub null - zwraca false), czyli innymi słowy sprawdza czy ktoras z delegacji była juz wczeniej edytowana
     * @param zagranica - rozliczenie (wg. wzoru), sprawdzane jest pole data_kursu czy juz istnieje
     * @return true - delegacja byla juz rozliczana, false - nie była rozliczana
     */
    private static boolean sprawdzCzyDelegacjaZagranicznaBylaJuzRozliczana(DB_roz_del zagranica){
    	boolean czy_delegacja_zagraniczna_byla_juz_rozliczana = false;
        if (zagranica != null) {
            for (DB_roz_del_ilosci i : zagranica.getIlosci()) {
                // Rows without a country, rows for Poland and rows with an empty rate date do not
                // count. One filled foreign row is enough to return true.
                if (i.getKraj().equalsIgnoreCase("") || 
                		i.getKraj().equalsIgnoreCase("polska") ||
                		i.getData_kursu() == null ||   
                		i.getData_kursu().equals("") 
                	)
                {
                    continue;
                }
                
            	czy_delegacja_zagraniczna_byla_juz_rozliczana = true;
            	break;
            }
        }
    	return czy_delegacja_zagraniczna_byla_juz_rozliczana;
    }
    
    /**
     * Metoda pobiera date kursu z rozliczenia, wybiera maksymalną date
     * @param zagranica - rozliczenie (wg. wzoru)
     * @return maksymalna data kursu
     */
    private static String pobierzDateKursuZRozliczenia(DB_roz_del zagranica){
    	return wybierzMaxZDatyKursu(zagranica);
    }
    
    /**
     * Metoda pobiera nazwę waluty (wg. oficjalnej klasyfikacji) dla walut innych niż polska dla rozliczanej delegacji
     * @param zagranica - rozliczenie (wg. wzoru)
     * @return <b>Set</b> unikalnych nazw wałut (wg. oficjalnej klasyfikacji) walut innych niż polskie dla delegacji
     */
    public static Set<String> pobierzNazwyWalutDlaDelegacji(DB_roz_del zagranica){
        Set<String> nazwy_walut_krajow = new HashSet<String>();
        // zagranica must not be null here, unlike in the private helpers.
        for (DB_roz_del_ilosci i : zagranica.getIlosci()) {
            if (i.getKraj().equalsIgnoreCase("")
                    || i.getKraj().equalsIgnoreCase("polska")) {
                continue;
            }
            log.debug("sprawdzanie nazwy waluty dla kraju: " + i.getKraj());
            // The dieta configuration entry for a country is a String array whose first element is
            // the currency code used in the NBP files. The Set removes duplicates when several
            // countries share a currency.
            String nazwa_waluty = Configuration.getOgolnyConf().getZagranica().getDieta().get(i.getKraj())[0];
            nazwy_walut_krajow.add(nazwa_waluty);
        }
        return nazwy_walut_krajow;
    }
    
    /**
     * Metoda sprawdza czy konfigurowany parametr etap_z_ciaglym_odswiezaniem_kursu nie jest pusty i czy podana wartość jest równa aktualnemu etapowi
     * @param activity_id - activity id akutalnego etapu, do pola def_id porównywana jest wartość etap_z_ciaglym_odswiezaniem_kursu z konfiguracji
     * @return true jeżeli aktualny etap jest z ciągłym odwiezaniem, false - jest jeden ze zwykłych etapów
     */
    private static boolean czyEtapZCiaglymOdswiezaniemKursu(String activity_id){
   
        String def_id = Configuration.getOgolnyConf().getZagranica().getKurs_do_obliczen().get("etap_z_ciaglym_odswiezaniem_kursu");

        boolean answer = false;
        // An empty or missing stage setting means no stage refreshes continuously.
        if (def_id != null && !def_id.equals("")) {
            boolean czy_proces_na_tym_etapie = Tools.czyProcesNaEtapie(activity_id, def_id);
            if (czy_proces_na_tym_etapie) {
                answer = true;
            }
        }
        
        log.debug("return: " + answer);
        return answer;
    } 
    
    /**
     * Metoda sprawdza, czy dla danego pakietu istnieje wymaganie względem wersji pakietu, jeżeli nie - metoda zwraca true (wymaganie z konfiguracji nie istnieje), w przeciwnym przypadku porównuje szukaną wartość z wersja pakietu i odpowiednio zwraca false/true
     * @param proc_id - id procesu (process instance id)
     * @return true jeżeli nie istnieje wymaganie lub wymaganie jest spełnione, false - istnieje wymaganie co do wersji pakietu i nie jest spełnione
     */
    private static boolean czyPakietJestOdpowiedniDoOdswiezenia(String proc_id){
    	
        Integer powyzej_wersji = -1;
        try {
        	String powyzej_wersji_string = Configuration.getOgolnyConf().getZagranica().getKurs_do_obliczen().get("odswiezanie_kursu_na_etapie_od_wer_pakietu");
            // An empty setting means version 0, so every package version passes. A parse failure
            // leaves -1, which also lets every version pass.
            if (powyzej_wersji_string == null || powyzej_wersji_string.equals("")) {
            	powyzej_wersji_string = "0";  
            }   
            powyzej_wersji = Integer.parseInt(powyzej_wersji_string);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }

        int wersja_pakietu = Tools.pobierzWersjePakietu(proc_id);
        log.debug("wersja_pakietu: " + wersja_pakietu + ", powyzej_wersji: " + powyzej_wersji);

        boolean czy_wymagana_wersja_pakietu = false;
        if (wersja_pakietu >= powyzej_wersji) {
            czy_wymagana_wersja_pakietu = true;
        }
        
        log.debug("czy_wymagana_wersja_pakietu: " + czy_wymagana_wersja_pakietu);
        return czy_wymagana_wersja_pakietu;
    }
    
    
    /**
     * Metoda wybiera datę ustalenia kursu, w zależności od warunków ustawionych w konfiguracji
     * @param proc_id - id procesu (process instance id)
     * @param act_id - id actyity (activity id)
     * @param zagranica - rozliczenie (wg. wzoru)
     * @return data ustalenia kursu
     */
    public static String wybierzDateKursu(
            String proc_id,
            String act_id,
            DB_roz_del zagranica
    ) 
    {
    	// The checks run in fixed priority: continuous-refresh stage first, then reading from the
    	// field, then the advance date, then an existing settlement, and otherwise today's
    	// refresh. Changing the order changes which source wins when several are configured.
    	Wybor wybor = Wybor.ODSWIEZANIE;
    	
        //zabezpiecznie przed pusta data, bedzie wymagac sprawdzenia
        String data_wydania_zaliczki = "";
        if (zagranica != null 
        		&& zagranica.getData_wydania_zaliczki() != null ) 
        {
            data_wydania_zaliczki = zagranica.getData_wydania_zaliczki();
        }
        log.debug("data_wydania_zaliczki: " + data_wydania_zaliczki);
        
        boolean czy_rozliczenie_z_etapu_z_ciaglym_odswiezaniem_kursu = 
        		czyEtapZCiaglymOdswiezaniemKursu(act_id);
        
        //sprawdza czy dla delegacji byl juz uzupelniany kurs
        boolean czy_delegacja_byla_juz_rozliczana = 
        		sprawdzCzyDelegacjaZagranicznaBylaJuzRozliczana(zagranica);
        
        //czy_etap_z_ciaglym_odswiezaniem_kursu - sprawdza czy aktualny etap ma włączone ciągłe odswieanie kursu
        //czy_pakiet_odpowiedni_do_odswiezania - sprawdza czy wersja pakietu pozwala używać ciągłego odswieżania kursu
        boolean czy_pakiet_odpowiedni_do_odswiezania = czyPakietJestOdpowiedniDoOdswiezenia(proc_id);
        
        log.debug("czy_etap_z_ciaglym_odswiezaniem_kursu: " + czy_rozliczenie_z_etapu_z_ciaglym_odswiezaniem_kursu + 
        		", czy_pakiet_odpowiedni_do_odswiezania: " + czy_pakiet_odpowiedni_do_odswiezania + 
        		", czy_delegacja_byla_juz_rozliczana" + czy_delegacja_byla_juz_rozliczana
        );
                
        // Continuous refresh needs all three: the stage configured, the process on that stage, and
        // a high enough package version. Any other value of odswiezanie_dzisiaj_czy_z_pola than
        // "dzisiaj" means the form field.
        if (!"".equals(Configuration.getOgolnyConf().getZagranica().getKurs_do_obliczen().get("etap_z_ciaglym_odswiezaniem_kursu"))
                && czy_rozliczenie_z_etapu_z_ciaglym_odswiezaniem_kursu && czy_pakiet_odpowiedni_do_odswiezania) {
            
        		log.debug("ciagle odswiezanie kursu");
	            //sprawdza czy na etapie z ciaglym odswiezaniem kursu ma odswiezac z dzisiaj
	            if (Configuration.getOgolnyConf().getZagranica().getKurs_do_obliczen().get("odswiezanie_dzisiaj_czy_z_pola").equals("dzisiaj")) {	                
	                //kurs ma być odswiezany ze strony NBP            
	                wybor = Wybor.ODSWIEZANIE;
	            } else {
	            	//ustawiony parametr jest inny niż dzisiaj, więc brane jest pole z formularza 
	                //kurs powinien być pobrany z pola
	                wybor = Wybor.Z_POLA;
	            }
        } else if (Configuration.getOgolnyConf().getZagranica().getKurs_do_obliczen().get("czy_czytac_z_pola").equals("true")) {
            wybor = Wybor.Z_POLA;
        } else if (Configuration.getOgolnyConf().getZagranica().getKurs_do_obliczen().get("czy_obslugiwac_date_zaliczki").equals("true") 
                	&& data_wydania_zaliczki != null
                	&& !data_wydania_zaliczki.equals("")
                    ) {
            log.debug("data_zaliczki: " + data_wydania_zaliczki);

            if (Configuration.getOgolnyConf().getZagranica().getKurs_do_obliczen().get("czy_data_zaliczki_wazniejsza_od_daty_z_rozliczenia").equals("true")) {
            	wybor = Wybor.Z_DATY_ZALICZKI;
            } else {
                //jezeli jest ustawione, ze data zaliczki ma byc brana pod uwage, mimo że kurs może być pobrany z date z rozliczenia
                //i istnieje juz jeden kurs, więc zostanie zwrócony wcześniej uzywając daty z rozliczenia
                if (czy_delegacja_byla_juz_rozliczana) {
                	//jeżeli istnieje juz kurs, to pobrany zostanie z daty z rozliczenia
                    wybor = Wybor.Z_ROZLICZENIA;
                } else {
                	wybor = Wybor.ODSWIEZANIE;
                }
            }
            //jezeli nie jest wlaczona opcja czytania daty zaliczki
        } else if (czy_delegacja_byla_juz_rozliczana) {
            //jezeli istnieje juz jeden kurs, to zwroci pobrana z rozliczenia data            	
        	wybor = Wybor.Z_ROZLICZENIA;
        } else {
        	wybor = Wybor.ODSWIEZANIE;
        }
        
        log.debug("wybor: " + wybor);
        
        String data_kursu = "";
        switch (wybor) {
        case Z_DATY_ZALICZKI:
        	try {
	            SimpleDateFormat sdf = new SimpleDateFormat(Tools.date_format);
	            // The advance date must be in yyyy-MM-dd form. On a parse error the result stays
	            // "".
	            Date d_wydania_zaliczki = sdf.parse(data_wydania_zaliczki);
	            String[] data_czesci = Tools.zmienDateNaString(d_wydania_zaliczki);
	            data_kursu = data_czesci[0] + "-" + data_czesci[1] + "-"	+ data_czesci[2];
        	} catch (Exception e) {
				log.error(e.getMessage(), e);
			}
			break;
			
        case Z_POLA:
        	try {
	            //pobranie nazwy pola z konf.        
	            String id_pola = Configuration.getOgolnyConf().getZagranica().getKurs_do_obliczen().get("id_czytanego_pola");
	            Map<String, Object> activity_map = SharkClientFunctions.getActivityContextMap(proc_id, act_id);
	
	            //brana jest wartosc daty z pola       
	            String data_z_pola = (String) activity_map.get(id_pola);
	            log.debug("data z pola: " + data_z_pola);
	
	            SimpleDateFormat sdf = new SimpleDateFormat(Tools.date_format);
	
	            Date d_data_z_pola = sdf.parse(data_z_pola);
	
	            Calendar cal = new GregorianCalendar();
	            cal.setTime(d_data_z_pola);
	            String ile_dni_odjac = Configuration.getOgolnyConf().getZagranica().getKurs_do_obliczen().get("ile_dni_odjac_od_daty_pola");
	
	            // -1 is used when the configured offset is not a number, so the rate defaults to
	            // the day before the field date. For example, field 2023-05-10 with offset -1
	            // gives 2023-05-09.
	            int ile_dni_odjac_int = -1;
	            try {
	                ile_dni_odjac_int = Integer.parseInt(ile_dni_odjac);
	            } catch (Exception e) {
	                log.error(e.getMessage(), e);
	            }
	            log.debug("ile_dni_odjac_int: " + ile_dni_odjac_int);
	            cal.add(Calendar.DAY_OF_MONTH, ile_dni_odjac_int);
	            Date data_po_odjeciu_dni = cal.getTime();
	
	            String[] data_czesci = Tools.zmienDateNaString(data_po_odjeciu_dni);
	            data_kursu = data_czesci[0] + "-" + data_czesci[1] + "-"	+ data_czesci[2];
        	} catch (Exception e) {
				log.error(e.getMessage(), e);
			}
			break;
			
        case Z_ROZLICZENIA:
        	// Returns "" when no foreign row has a rate date.
        	data_kursu = pobierzDateKursuZRozliczenia(zagranica);
        	break;
        	
        default:
            String ile_dni_odjac = Configuration.getOgolnyConf().getZagranica().getKurs_do_obliczen().get("odswiezanie_ile_dni_odjac_od_dzisiaj");
            // Same -1 fallback here: an unparseable offset means yesterday.
            int ile_dni_odjac_int = -1;

            try {
                ile_dni_odjac_int = Integer.parseInt(ile_dni_odjac);
            } catch (Exception e) {
                log.error(e.getMessage(), e);
            }
            log.debug("ile_dni_odjac_int: " + ile_dni_odjac_int);

            Calendar cal = new GregorianCalendar();

            cal.add(Calendar.DAY_OF_MONTH, ile_dni_odjac_int);
            Date data_po_odjeciu_dni = cal.getTime();

            String[] data_czesci = Tools.zmienDateNaString(data_po_odjeciu_dni);
            data_kursu = data_czesci[0] + "-" + data_czesci[1] + "-"	+ data_czesci[2];
        	
        }    
        log.debug("data_kursu: " + data_kursu);
        return data_kursu;
    }

    /**
     * Pobiera kurs waluty podanej w parametrze z podanego w parametrze dnia
     * @param nazwy_walut
     * @param data
     * 
     * @return kursy walut i daty dla których wyznaczono kurs
     */
    public static HashMap<String, String[]> pobierzKursWaluty(
            Set<String> nazwy_walut,
            String data
    ) 
    {
        log.debug("wybrana data: " + data);
        //Pobieranie listy xml 
        
        ArrayList<String> lista_xml = new ArrayList<String>();

        InputStream urlStream = null;
        InputStreamReader inputStream = null;
        BufferedReader br = null;

        try {
            // getYear throws IllegalArgumentException for an unparseable date, which the catch
            // below turns into an empty result.
            String rok = getYear(data);
        	String aktualnyRok = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
        	// The previous year's list is read too, since the walk back below crosses into it
        	// from a day in early January before the year's first table.
        	for (String rok_listy : new String[] {rok, String.valueOf(Integer.parseInt(rok) - 1)}) {
	        	URL u;
	        	// The current year's list sits under dir.txt, and earlier years under dirYYYY.txt.
	        	if (rok_listy.equals(aktualnyRok)){
	        		//aktualny rok bez rocznika 
	        		u = new URL("http://www.nbp.pl/Kursy/xml/dir.txt");
	        	}else{
	        		u = new URL("http://www.nbp.gov.pl/Kursy/xml/dir" + rok_listy + ".txt");
	        	}
        	
	            urlStream = u.openStream();
	            inputStream = new InputStreamReader(urlStream);
	            br = new BufferedReader(inputStream);

	            String thisLine;
	            while ((thisLine = br.readLine()) != null) {
	                if (StringUtils.hasText(thisLine)) {
	                    	// Only file names starting with "a" or "A" are kept, that is table A of
	                    	// average rates. Blank lines are skipped before substring so that
	                    	// substring(0, 1) cannot fail on them.
	                    	if (thisLine.substring(0, 1).compareToIgnoreCase("a") == 0) {                    		
	                    		lista_xml.add(thisLine);
	                    	}
	                }
	            }
	            br.close();
        	}
            log.debug("Zakonczenie pobierania listy XML z NBP");
        } catch (Exception e) {
            log.error("Błąd podczas pobierania listy XML z NBP", e);
        } finally {
            try {
				if (br != null)
					br.close();
				if (inputStream != null)
					inputStream.close();
				if (urlStream != null)
					urlStream.close();
            }catch (IOException e) {
            	log.error(e.getMessage(), e);
			}
        }

        HashMap<String, String[]> data_waluta_kurs = new HashMap<String, String[]>();

        if (!lista_xml.isEmpty()) {
	        // Each currency is looked up separately against the same file list, so the result map
	        // holds only currencies whose table file and rate request both got through.
	        for (Iterator<String> iterator = nazwy_walut.iterator(); iterator
					.hasNext();) {
				
	        	//Pobieranie kursu
	        	String waluta = iterator.next();
	        	String url = "http://www.nbp.pl/Kursy/xml/";
	        	// The date is rebuilt through the deprecated Date(year, month, day) constructor,
	        	// which counts years from 1900 and months from zero. For example "2023-05-10"
	        	// becomes year 123, month 4, day 10. A two-digit year such as "23" also ends up as
	        	// 123 through the +100 branch. Only a dash-separated "y-M-d" string fits this
	        	// split.
	        	String[] data_czesci = data.split("-");
	        	if (Integer.valueOf(data_czesci[0]) > 1900) {
	        		data_czesci[0] = String.valueOf(Integer.valueOf(data_czesci[0]) - 1900);
	        	} else {
	        		data_czesci[0] = String.valueOf(Integer.valueOf(data_czesci[0]) + 100);
	        	}     	
	        	Date data_kursu = new Date(Integer.valueOf(data_czesci[0]), Integer.valueOf(data_czesci[1]) - 1, Integer.valueOf(data_czesci[2]));
	                
	        	data_czesci = Tools.zmienDateNaString(data_kursu);
	        	String szukana_data = data_czesci[0] + data_czesci[1] + data_czesci[2];	        	
	        	String data_ustalenia_kursu = data;
	        	
	        	// Walks back one day at a time until a table A file name contains the searched
	        	// yyMMdd part. This covers weekends and holidays with no table. The loop stops
	        	// after at most lista_xml.size()+1 steps back, so an empty or old list cannot make
	        	// it run forever.
	        	int licznikProb = 0;
	        	boolean nieznaleziono = true;
	        	// szukanie pliku z kursami, w razie braku cofanie sie o dzien
	             do {
	        		log.debug("list_xml.size(): " + lista_xml.size());
	                for (int i = 0; i < lista_xml.size(); i++) {
	                	if (lista_xml.get(i).indexOf(szukana_data) != -1) {	                    		
	                    	url = url + lista_xml.get(i) + ".xml";
	                    	nieznaleziono = false;
	                    	break;
	                	}            	
	                	if (i==lista_xml.size()-1){	                	
	                		break;
	                	}
	        		}
	                // data_ustalenia_kursu follows each step back, so the caller gets the date the
	                // rate really comes from, not the requested one.
	                if(nieznaleziono && licznikProb <= lista_xml.size()){
	                	data_kursu.setDate(data_kursu.getDate() - 1);
	                	data_czesci = Tools.zmienDateNaString(data_kursu);
	                	szukana_data = data_czesci[0] + data_czesci[1] + data_czesci[2];
	                	data_ustalenia_kursu = data_czesci[0] + "-" + data_czesci[1] + "-"	+ data_czesci[2];
	                	log.debug("nowa szukana_data: " + szukana_data);	                	
	                	licznikProb++;
	                } else break;
	                
	            } while (nieznaleziono);
	
	            if (!nieznaleziono) {
	
	                String kurs_sredni = "";
	
	                InputStream urlStream1 = null;
	                InputStreamReader inputStream1 = null;
	                BufferedReader br1 = null;
	                try {
	                    URL u = new URL(url);
	                    urlStream1 = u.openStream();
	                    inputStream1 = new InputStreamReader(urlStream1);
	                    br1 = new BufferedReader(inputStream1);
	
	                    String thisLine = null;
	                    // Pobieranie kursu
	                    String rate = "1";
	                    String szukana_linia = "<kod_waluty>" + waluta + "</kod_waluty>";
	                    while ((thisLine = br1.readLine()) != null) {
	                        if (thisLine.indexOf(szukana_linia) == -1) {
	                            int ratePreffixStart = thisLine.indexOf("<przelicznik>");
	                            if (-1 != ratePreffixStart) {
	                                int ratePreffixLength = "<przelicznik>".length();
	                                int rateSuffixStart = thisLine.indexOf("</przelicznik>");
	                                if (-1 != rateSuffixStart) {
	                                    rate = thisLine.substring(ratePreffixStart + ratePreffixLength, rateSuffixStart).trim();
	                                }
	                            }
	                            continue;
	                        }
	
	                        // The average rate is taken from the line right after the currency
	                        // code line, so the file must carry kurs_sredni on the next line.
	                        thisLine = br1.readLine();
	                        kurs_sredni = thisLine.replace("</kurs_sredni>", "");
	                        kurs_sredni = kurs_sredni.replace("<kurs_sredni>", "");
	                        kurs_sredni = kurs_sredni.trim();
	                        
	                        break;
	                    }
	                    // The array is {average rate with a dot as the decimal separator,
	                    // effective date, unit}. If the currency code never appears, kurs_sredni
	                    // stays "" and is still stored.
	                    data_waluta_kurs.put(waluta, new String[]{kurs_sredni.replace(",", "."), data_ustalenia_kursu, rate});
	                    log.debug("Zakonczenie pobierania kursu " + waluta + " z dnia " + data + "(" + data_ustalenia_kursu + ")");
	                } catch (Exception e) {
	    				log.error("Błąd podczas pobierania kursu " + waluta + " z NBP", e);   			            	
	                } finally {
	                    try {
	                        if (br1 != null)
	                            br1.close();
	                        if (inputStream1 != null)
	                            inputStream1.close();
	                        if (urlStream1 != null)
	                            urlStream1.close();
	                        
	                    } catch (IOException e) {
	                    	log.error(e.getMessage(), e);
	                    }
	                }
	
	            }
			}
        }
        return data_waluta_kurs;
    }
        
    /**
     * Tries the formats in order and returns the year as "20" plus two digits, so "2023-05-10" and
     * "23-05-10" both give "2023". Because SimpleDateFormat is lenient, the first pattern with the
     * right separator usually matches.
     */
    private static String getYear(String date){
    	String[] allowedDateFormats = new String[]{
    		"yyyy-MM-dd", 
    		"yy-MM-dd",
    		"yyyy/MM/dd",
    		"yy/MM/dd", 
    		"yyyy.MM.dd",
    		"yy.MM.dd"
    	};
    	SimpleDateFormat targetFormat = new SimpleDateFormat("yy");
    	for (String format : allowedDateFormats){
    		SimpleDateFormat sourceFormat = new SimpleDateFormat(format);
    		Date d = null;
    		try{
    			d = sourceFormat.parse(date);
    			return "20" + targetFormat.format(d);
    		}catch(ParseException e){
    			//format nie pasuje, probowany jest kolejny
    			continue;
    		}
    	}
    	log.error("Nie można poprawnie rozpoznać roku z daty : " + date);
    	throw new IllegalArgumentException();
    }
    
	
	
}
