/*
 * Static helpers for the travel-expense (delegation) module, grouped in one non-instantiable
 * class. One group turns user text into numbers or yes/no values, throwing DMException with the
 * caller's message when parsing fails. Another formats and rounds amounts, exchange rates and
 * counts through shared DecimalFormat instances, and splits trip time into domestic and foreign
 * minutes. A third group reads and writes delegation and document entities in short Hibernate
 * sessions, and queries process tables through the platform's SQL finder.
 */
package com.talrarex.DelegacjeModule.util;

import com.talrarex.DelegacjeModule.conf.Configuration;
import com.talrarex.DelegacjeModule.util.DbMap.DB_roz_del;
import com.talrarex.DelegacjeModule.util.DbMap.DB_roz_del_dokument;
import com.talrarex.DelegacjeModule.util.DbMap.DB_roz_del_ilosci;
import com.talrarex.DelegacjeModule.util.DbMap.DB_roz_del_trasa;
import com.talrarex.DelegacjeModule.util.exception.DMException;
import com.talrarex.database.hibernate.HibernateUtil;
import com.suncode.pwfl.search.sql.SQLBuilder;
import com.suncode.pwfl.search.sql.SQLFinder;
import com.suncode.pwfl.util.FinderFactory;
import com.suncode.pwfl.util.SharkUtils;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.type.StandardBasicTypes;

public class Tools {



	/**
	 * The private constructor blocks instantiation, because every member is static.
	 */
	private Tools() {
		
	}
	private static Logger log = Logger.getLogger(Tools.class);
	/**
	 * DecimalFormat is not thread-safe, so the static methods that use these shared instances are
	 * synchronized.
	 */
	private static DecimalFormat dfKurs = new DecimalFormat("0.0000");
	/**
	 * Amounts keep two decimal places and rates keep four; counts use the "0" pattern.
	 */
	private static DecimalFormat dfKwota = new DecimalFormat("0.00");	
	private static DecimalFormat dfIlosc = new DecimalFormat("0");

	public static final String date_format 		 = "yyyy-MM-dd";
	public static final String hour_format 		 = "HH:mm";
	public static final String date_hour_format = "yyyy-MM-dd, HH:mm";
	public static final String waluta_format = "yy-MM-dd";
	
	/**
	 * Pobiera ze skonfigurowanych stawek środków transportu
	 * właściwą stawkę dla podanego środka transportu
	 * @param sr_lokomocji
	 * @throws DMException 
	 */
	public static double getStawkaKilometrowkiDlaPojazdu(String sr_lokomocji) throws DMException{
		
		// Each configuration row holds a transport name at index 0 and its rate text at index 1.
		// The first row whose name matches, ignoring case, supplies the rate. If no row matches,
		// the rate stays 0.0.
		List<String[]> kilometrowka = Configuration.getOgolnyConf().getKilometrowka();
		
		double stawka=0.0;
		for(String[] i : kilometrowka){
			if(i[0].equalsIgnoreCase(sr_lokomocji)){
				stawka  =  walidacjaDouble(i[1], "Niepoprawna wartość stawki kilometrówki.");
				break;
			}
		}
		
		return stawka;
	}

	/**
	 * Metoda przyjmuje wartość TAK/NIE typu string i zwracka jedną
	 * businessową wartość bez względu na to jaki oryginalnie format miał i
	 * komunikuje ewentualny błąd
	 * 
	 */
	
	public static String walidacjaTakNie(String in, String errorMsg) throws DMException {
		
		// A null input becomes "Nie" without error. Any other text becomes "Tak" only when it
		// equals "tak", ignoring case.
		if (in == null)
			return "Nie";
		try {
				if (isTak(in))
					return "Tak";
				else
					return "Nie";
		} catch (NullPointerException e) {
			throw new DMException(errorMsg);
		}
	}
	
	/**
	 * Metoda przyjmuje wartość typu String i zwraca ją formacie int, w przypadku
	 * braku wartości zwraca 0, w przypadku niepoprawnej wartości komunikuje błąd
	 * 
	 */
	
	public static int walidacjaInteger(String in, String errorMsg) throws DMException {
		
		if (in == null || in.trim().equalsIgnoreCase("")){
			return 0;
		}
		else{
			try {
					// The comma is replaced before parsing, but parseInt accepts no decimal point.
					// So "12" returns 12, while "1,5" becomes "1.5" and ends in DMException.
					return Integer.parseInt(in.replace(",", "."));
			} catch (NumberFormatException e) {
				throw new DMException(errorMsg);
			}
		}
	}
	
	/**
	 * Metoda przyjmuje wartość typu String i zwraca ją formacie double, w przypadku
	 * braku wartości zwraca 0, w przypadku niepoprawnej wartości komunikuje błąd
	 * 
	 */

	public static double walidacjaDouble(String in, String errorMsg) throws DMException {
		
		// Null, empty or whitespace-only input counts as a missing value and returns 0.
		if (in == null || in.trim().equalsIgnoreCase(""))
			return  0;
		else{
			try {
					// parseDouble accepts a comma as the decimal separator, so "3,5" gives 3.5.
					return parseDouble(in);
			} catch (NumberFormatException e) {
				throw new DMException(errorMsg);
			}
		}
	}
	
	/** sprawdzenie czy użytkownik kliknął w liście wzór na tak	 */
	
	public static boolean isTak(String in) {
		
		if (in == null || in.trim().equalsIgnoreCase("")){
			return false;
		}
		else{
				if(in.equalsIgnoreCase("tak"))
					return  true;
				else
					return false;
			}
	}	
	
	/** sprawdzenie i zwrócenie pustego stringa gdy wartość wejściowa jest równa null */
	
	public static String returnEmptyIfNull(String str) {
		
		if (str == null){
			return "";
		}
		else{
			return str;
		}
	}
	
	/**
	 * Rounding with round2 before formatting fixes the value first. The output uses the default
	 * locale's decimal separator.
	 */
	public static synchronized String formatKwota(Double liczba){
		if (liczba == null) return "";
		return dfKwota.format(round2(liczba));
	}
	
	public static synchronized String formatKurs(Double liczba){
		if (liczba == null) return "";
		return dfKurs.format(round4(liczba));
	}
	
	public static synchronized String formatIlosc(Double liczba){
		if (liczba == null) return "";
		// A Double count is rounded to the nearest long before formatting, so 2.5 prints as "3".
		return dfIlosc.format(Math.round(liczba));
	}
	
	public static synchronized String formatIlosc(Integer liczba){
		if (liczba == null) return "";
		return dfIlosc.format(liczba);
	}	
	
	public static double round2(double liczba) {
	    // The value is scaled by 100, rounded to a long and scaled back, so 3.14159 becomes
	    // 314.159, then 314, then 3.14.
	    return Math.round(liczba * 100) / 100.0;
	}

	public static double round4(Double liczba) {
	    return Math.round(liczba * 10000) / 10000.0;
	}	

	/**
	 * Metoda mnoży kwotę i kurs po przekształceniu ich najpierw do long'ów 
	 * i wykonaniu op.arytm. i zaokrągleniu wyniku.
	 * @param dAmount -> kwota
	 * @param dRate -> kurs walutowy
	 * @return wynik w double'u
	 */
	public static Double wymnozenieKwotyiKursu(Double dAmount, Double dRate){
		//przeskalowanie kwoty i kursu do liczb całkowitych
		Long amount = Math.round(dAmount * 100);
		// Amount and rate are turned into whole hundredths and ten-thousandths before multiplying.
		// For example, 12.34 × 4.1234 gives 1234 × 41234 = 50882756. Dividing by 10000 and
		// rounding gives 5088, and dividing by 100 returns 50.88.
		Long rate = Math.round(dRate * 10000);
		Long result = amount * rate;
		result = Math.round(result/10000.0);
		return result/100.0;			
	}
	
	
	public static Boolean executeInternalQueryNonSelect(String query){
		Boolean result = true;
		// This uses the platform's HibernateUtil session, while the entity methods below use
		// DMHibernateUtil.
		Session sess = HibernateUtil.getSession();
		Transaction trans = sess.beginTransaction();
		try {
			sess.createSQLQuery(query).executeUpdate();
		}
		catch (Exception e) {
			log.error(e.getMessage(),e);
			result = false;
		}	
		// The transaction is committed in both cases. The Boolean result tells the caller whether
		// the update ran without an exception.
		trans.commit();
		return result;
	}	
	
	public static DB_roz_del readDelegation(String nr_delegacji) throws Exception{
		Session session = null;
		DB_roz_del delegacja = null;
		try {
			session = DMHibernateUtil.getSession();
			session.beginTransaction();
			// The entity is looked up by its delegation number as the primary key. Hibernate's get
			// returns null when no row exists, so callers may receive null.
			delegacja = session.get(DB_roz_del.class, nr_delegacji);
			session.getTransaction().commit();
		} catch (Exception e) {
			throw(e);		
		} finally {
			// The session is closed in finally on success and on failure. The exception is
			// rethrown to the caller unchanged.
			if (session != null && session.isOpen())
				session.close();
		}
		return delegacja;		
	}
	
	public static void saveDelegation(DB_roz_del delegacja) throws Exception{
		Session session = null;
		try {
			session = DMHibernateUtil.getSession();
			session.beginTransaction();
			// save inserts a new row, unlike saveDocument, which uses saveOrUpdate and can also
			// update an existing row.
			session.save(delegacja);
			session.getTransaction().commit();
		} catch (Exception e) {
			throw(e);		
		} finally {
			if (session != null && session.isOpen())
				session.close();
		}
	}
	
	public static DB_roz_del_dokument readDocument(String nr_delegacji) throws Exception{
		Session session = null;
		DB_roz_del_dokument dokument = null;
		try {
			session = DMHibernateUtil.getSession();
			session.beginTransaction();
			dokument = session.get(DB_roz_del_dokument.class, nr_delegacji);
			session.getTransaction().commit();
		} catch (Exception e) {
			throw(e);		
		} finally {
			if (session != null && session.isOpen())
				session.close();
		}
		return dokument;		
	}
	
	public static void saveDocument(DB_roz_del_dokument dokument) throws Exception{
		Session session = null;
		try {
			session = DMHibernateUtil.getSession();
			session.beginTransaction();
			session.saveOrUpdate(dokument);
			session.getTransaction().commit();
		} catch (Exception e) {
			throw(e);		
		} finally {
			if (session != null && session.isOpen())
				session.close();
		}
	}	
	
	public static long obliczIloscMinutKraj(List<DB_roz_del_ilosci> kraje){
		long suma_minut = 0;
		for(DB_roz_del_ilosci k : kraje ){
			// Only the first entry for "polska" is added, because the loop breaks after it. Any
			// later duplicate entries are ignored.
			if(( k.getKraj().equalsIgnoreCase("polska") )){
				suma_minut += k.getMinuty_w_delegacji();
				break;
			}
		}
		return suma_minut;
	}	
	
	public static long obliczIloscMinutZagranica(List<DB_roz_del_ilosci> kraje){
		long suma_minut = 0;
		for(DB_roz_del_ilosci k : kraje ){
			// Every entry whose country is not "polska" is added, so several foreign countries are
			// summed together.
			if((!k.getKraj().equalsIgnoreCase("polska"))){
				suma_minut += k.getMinuty_w_delegacji();
			}
		}
		return suma_minut;
	}
	
	public static String zmienMinutyNaGodziny(long minuty){
		// Minutes are divided by 60 and formatted as an amount, so 90 becomes 1.50.
		return Tools.formatKwota(minuty / 60.0);
	}
	
	
	public static String zmienMinutyNaDni(long minuty){
		// A day has 1440 minutes, so 2160 becomes 1.50.
		return Tools.formatKwota(minuty / 1440.0);
	}
	
	/**
	 * Metoda sprawdza czy pojazd na dla którego jest przekazana trasa jest na liscie pojazdów do kilometrówki, jesli tak to zwraca true
	 */
	public static boolean sprawdzCzyPojazdKilometrowkaNaTrasie(List<DB_roz_del_trasa> trasa){
		for(DB_roz_del_trasa odcinek : trasa){
			// The method returns true on the first segment whose transport is in the configured
			// list. An empty route returns false.
			if(Configuration.getOgolnyConf().getKilometrowkaDla().contains(odcinek.getSrodek_transportu())){
				return true;
			}
			}
		
		return false;
	}
	
    /**
     * Loguje klucze mapy
     * @param mapa
     */
    public static void logTraceContextMap(Map<String,Object> mapa){
        if(log.isTraceEnabled())
        {
            log.trace("PRINT WARTOSCI MAPY");
            // Only the keys are logged, never the values, and only when trace logging is enabled.
            for(String i : mapa.keySet())
                log.trace(i);
        }
    }
    
    /**
     * Przekształca datę na String w formacie "rr-mm-dd"
     * @param data
     * @return tablica w której [0]=rr [1]=mm [2]=dd
     */
    
    public static String[] zmienDateNaString(Date data){
    	
    	String[] data_czesci = new String[3];
    	// Date.getYear counts from 1900, so subtracting 100 leaves the last two digits for years
    	// 2000–2099. Date.getMonth is zero-based, so one is added to it.
    	int rok = data.getYear()-100;
    	int miesiac = data.getMonth() +1;
    	int dzien = data.getDate();
    	// Each part below 10 gets a leading zero, so every element has two characters.
    	if(dzien < 10){
    		data_czesci[2] = ("0"+String.valueOf(dzien));
    	}else{
    		data_czesci[2] = (String.valueOf(dzien));
    	}
    	if(miesiac < 10){
    		data_czesci[1] = ("0"+String.valueOf(miesiac));
    	}else{
    		data_czesci[1] = (String.valueOf(miesiac));
    	}
    	if(rok < 10){
    		data_czesci[0] = ("0"+String.valueOf(rok));
    	}else{
    		data_czesci[0] = (String.valueOf(rok));
    	}
    	return data_czesci;
    }
    
    public static boolean czyProcesNaEtapie(String act_id, String def_id){
		SQLBuilder builder = new SQLBuilder();
		// A row exists only when the activity with this id has the given definition id. That tells
		// whether the process currently sits at that step.
		builder.setQuery("select 1 as wynik from activities where activitydefinitionid=:ACTDEFID and id=:ACTIVITYID");
		builder.addScalar("wynik", StandardBasicTypes.INTEGER);
		builder.setParameter("ACTDEFID", def_id);
		builder.setParameter("ACTIVITYID", act_id);
		
		SQLFinder finder = FinderFactory.getSQLFinder();
		List<Map<String, Object>> db_results = finder.find(builder);
		if(db_results == null || db_results.isEmpty()){
			return false;
		}			
		return true;
     }
    
    /**
     * pobiera wersję pakietu definicji
     * @param proc_id id obecnego procesu
     */
	public static int pobierzWersjePakietu(String proc_id){
		SQLBuilder builder = new SQLBuilder();
		builder.setQuery("select def.ProcessDefinitionVersion as wersja from processes prc"
				+ " join ProcessDefinitions def on prc.ProcessDefinition = def." + SharkUtils.getSharkIdColumn()
				+ " where prc.Id=:PROCID");
		builder.addScalar("wersja", StandardBasicTypes.STRING);
		builder.setParameter("PROCID", proc_id);
		
		SQLFinder finder = FinderFactory.getSQLFinder();
		List<Map<String, Object>> db_results = finder.find(builder);
		if(!db_results.isEmpty()){
			// The version is read as a string and parsed to int from the first row. When there are
			// no rows, the method returns 0.
			String wersja_pakietu = db_results.get(0).get("wersja").toString();		
			log.debug("wersja_pakietu: " + wersja_pakietu);
			return Integer.parseInt(wersja_pakietu);
		}
		return 0;
	}	
	
	public static Date zmienStringNaDate(String date){
		// Input is expected as year-month-day separated by hyphens.
		String[] data_czesci = date.split("-");
		
		int year =  Integer.parseInt(data_czesci[0]);
		// A year below 100 is treated as two-digit and moved into the 2000s, so 24 becomes 2024.
		if(year < 100){
			year += 2000;
		}
		// Calendar months are zero-based, so one is subtracted.
		int month =  Integer.parseInt(data_czesci[1]) - 1;
		int day =  Integer.parseInt(data_czesci[2]);
		
		Calendar cal = Calendar.getInstance();
		// Only year, month and day are set, so the returned Date keeps the current time of day
		// from getInstance.
		cal.set(year, month,  day);
		
		return cal.getTime();
	}
	
	public static Double parseDouble(String value){
		// Replacing the comma lets both "2,75" and "2.75" parse to 2.75. A null value throws
		// NullPointerException, not NumberFormatException.
		return Double.parseDouble(value.replace(",", "."));
	}
}
