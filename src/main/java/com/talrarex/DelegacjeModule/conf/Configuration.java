package com.talrarex.DelegacjeModule.conf;

import com.talrarex.DelegacjeModule.conf.json.OgolnyConf;

/**
 * Wczytana konfiguracja modułu, null dopóki nie zostanie wczytana (OdczytKonfiguracji).
 */
public class Configuration {

	private static OgolnyConf ogolnyConf;

	private Configuration() {

	}

	public static OgolnyConf getOgolnyConf() {
		return ogolnyConf;
	}

	public static void setOgolnyConf(OgolnyConf conf) {
		ogolnyConf = conf;
	}
}
