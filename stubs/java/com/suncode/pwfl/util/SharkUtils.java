package com.suncode.pwfl.util;

/**
 * Stand-in serwera workflow (hosta): kolumna identyfikatora tabeli processdefinitions
 * (stubs/host.sql).
 */
public class SharkUtils {

	public static String getSharkIdColumn() {
		return "objectid";
	}
}
