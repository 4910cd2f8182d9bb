/*
 * Parses the module's JSON settings with Gson and stores them in Configuration, replacing earlier
 * settings on every call.
 */
package com.talrarex.servlet.extension.Delegacje;

import com.google.gson.Gson;
import com.talrarex.DelegacjeModule.conf.Configuration;
import com.talrarex.DelegacjeModule.conf.json.OgolnyConf;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

import org.apache.log4j.Logger;

/**
 * Odczyt konfiguracji modułu z pliku JSON; ścieżkę podaje ustawienie delegacje.config.
 */
public class OdczytKonfiguracji {

	private static Logger log = Logger.getLogger(OdczytKonfiguracji.class);

	private OdczytKonfiguracji() {

	}

	public static void odczytajConfig() throws IOException {
		// A relative default path resolves against the JVM's working directory.
		String sciezka_konfiguracji = System.getProperty("delegacje.config", "conf/delegacje.json");
		log.debug("Odczyt konfiguracji z pliku " + sciezka_konfiguracji);
		// Always decoded as UTF-8; if the file is missing the constructor throws before the stored
		// settings are touched.
		Reader reader = new InputStreamReader(new FileInputStream(sciezka_konfiguracji), "UTF-8");
		try {
			Configuration.setOgolnyConf(new Gson().fromJson(reader, OgolnyConf.class));
		} finally {
			reader.close();
		}
	}
}
