/*
 * Parses a settlement's fields from a UTF-8 JSON file into Dane with Gson, loads configuration
 * only if none is loaded, computes and saves the delegation, then prints the copy read back by
 * number, exiting 1 on any error.
 */
package stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.talrarex.DelegacjeModule.conf.Configuration;
import com.talrarex.DelegacjeModule.util.DbMap.DB_roz_del;
import com.talrarex.DelegacjeModule.util.Rozliczenie;
import com.talrarex.DelegacjeModule.util.Tools;
import com.talrarex.servlet.extension.Delegacje.OdczytKonfiguracji;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.List;
import java.util.Map;

/**
 * Przykład w roli formularza hosta, który zapisuje rozliczenie delegacji: czyta dane z pliku JSON,
 * rozlicza je (Rozliczenie.zapiszDaneiObliczDelegacje), zapisuje (Tools.saveDelegation) i wypisuje
 * zapisane rozliczenie odczytane z bazy. Uruchomienie: PrzykladRozliczenia plik.json
 */
public class PrzykladRozliczenia {

	static class Dane {
		String proc_id, act_id, typ_delegacji;
		Map<String, String> podstawowe, uwagi, ewidencja_pojazdu;
		List<Map<String, String>> ilosciowe, trasa, wydatki;
	}

	public static void main(String[] args) {
		try {
			DB_roz_del delegacja = rozlicz(args[0]);
			System.out.println(new GsonBuilder().setPrettyPrinting().create().toJson(delegacja));
			System.exit(0);
		} catch (Exception e) {
			System.err.println(e.getMessage());
			System.exit(1);
		}
	}

	public static DB_roz_del rozlicz(String plik) throws Exception {
		Dane d;
		Reader reader = new InputStreamReader(new FileInputStream(plik), "UTF-8");
		try {
			d = new Gson().fromJson(reader, Dane.class);
		} finally {
			reader.close();
		}
		if (Configuration.getOgolnyConf() == null) {
			OdczytKonfiguracji.odczytajConfig();
		}
		DB_roz_del delegacja = Rozliczenie.zapiszDaneiObliczDelegacje(d.proc_id, d.act_id, new DB_roz_del(), true,
				d.typ_delegacji, d.podstawowe, d.uwagi, d.ilosciowe, d.ewidencja_pojazdu, d.trasa, d.wydatki);
		Tools.saveDelegation(delegacja);
		return Tools.readDelegation(delegacja.getNr_delegacji());
	}
}
