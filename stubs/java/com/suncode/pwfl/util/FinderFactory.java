package com.suncode.pwfl.util;

import com.suncode.pwfl.search.sql.SQLFinder;

/**
 * Stand-in serwera workflow (hosta).
 */
public class FinderFactory {

	public static SQLFinder getSQLFinder() {
		return new SQLFinder();
	}
}
