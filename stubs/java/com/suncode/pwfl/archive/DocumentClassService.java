package com.suncode.pwfl.archive;

import com.suncode.pwfl.search.sql.SQLBuilder;
import com.suncode.pwfl.util.FinderFactory;

import java.util.List;
import java.util.Map;

import org.hibernate.type.StandardBasicTypes;

/**
 * Stand-in serwera workflow (hosta): klasy dokumentów z tabeli klasy_dokumentow, null dla nieznanej.
 */
public class DocumentClassService {

	public DocumentClass getDocumentClass(String name) {
		SQLBuilder builder = new SQLBuilder();
		builder.setQuery("select id from klasy_dokumentow where nazwa = :NAZWA");
		builder.addScalar("id", StandardBasicTypes.LONG);
		builder.setParameter("NAZWA", name);
		List<Map<String, Object>> wynik = FinderFactory.getSQLFinder().find(builder);
		return wynik.isEmpty() ? null : new DocumentClass((Long) wynik.get(0).get("id"));
	}
}
