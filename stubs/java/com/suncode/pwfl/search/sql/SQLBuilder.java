package com.suncode.pwfl.search.sql;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.hibernate.type.Type;

/**
 * Stand-in serwera workflow (hosta): zapytanie SQL z kolumnami wyniku i parametrami.
 */
public class SQLBuilder {

	String query;
	Map<String, Type> scalars = new LinkedHashMap<String, Type>();
	Map<String, Object> parameters = new HashMap<String, Object>();

	public void setQuery(String query) {
		this.query = query;
	}

	public void addScalar(String name, Type type) {
		scalars.put(name, type);
	}

	public void setParameter(String name, Object value) {
		parameters.put(name, value);
	}
}
