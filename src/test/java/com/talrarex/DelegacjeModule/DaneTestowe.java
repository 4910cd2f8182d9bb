/*
 * Test helpers that build string maps and row lists and run native SQL updates on the host
 * database in a committed transaction.
 */
package com.talrarex.DelegacjeModule;

import com.talrarex.database.hibernate.HibernateUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.Session;
import org.hibernate.query.NativeQuery;

/** Pomocnicze dane wejściowe i wiersze bazy hosta dla testów. */
public class DaneTestowe {

	public static Map<String, String> mapa(String... klucze_i_wartosci) {
		Map<String, String> mapa = new HashMap<String, String>();
		// Reads arguments as key, value pairs: an odd count throws ArrayIndexOutOfBoundsException,
		// and a repeated key keeps the last value, e.g. mapa("a","1","a","2") gives {a=2}.
		for (int i = 0; i < klucze_i_wartosci.length; i += 2) {
			mapa.put(klucze_i_wartosci[i], klucze_i_wartosci[i + 1]);
		}
		return mapa;
	}

	@SafeVarargs
	public static List<Map<String, String>> lista(Map<String, String>... wiersze) {
		// Copied so the list can grow, unlike the fixed-size Arrays.asList view.
		return new ArrayList<Map<String, String>>(Arrays.asList(wiersze));
	}

	/** Zapytanie na bazie hosta z parametrami :p0, :p1, ... */
	public static void wykonajNaBazieHosta(String sql, Object... parametry) {
		Session session = HibernateUtil.getSession();
		session.beginTransaction();
		NativeQuery<?> query = session.createSQLQuery(sql);
		for (int i = 0; i < parametry.length; i++) {
			query.setParameter("p" + i, parametry[i]);
		}
		query.executeUpdate();
		session.getTransaction().commit();
	}
}
