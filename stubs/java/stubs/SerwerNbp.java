package stubs;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in serwera tabel kursów NBP. Odpowiada według ścieżki zapytania (Kurs łączy się przez
 * proxy: -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT): /Kursy/xml/dir.txt (tabele bieżącego
 * roku), /Kursy/xml/dirRRRR.txt (tabele danego roku) i /Kursy/xml/NAZWA.xml, z plików tabel A
 * (aNNNzRRMMDD.xml) w katalogu. Uruchomienie: SerwerNbp [port] [katalog], domyślnie 8089 stubs/nbp.
 */
public class SerwerNbp {

	private static final Pattern TABELA = Pattern.compile("a\\d{3}z(\\d{2})\\d{4}\\.xml");
	private static final Pattern LISTA = Pattern.compile("/Kursy/xml/dir(\\d{4})?\\.txt");

	public static void main(String[] args) throws IOException {
		uruchom(args.length > 0 ? Integer.parseInt(args[0]) : 8089, new File(args.length > 1 ? args[1] : "stubs/nbp"));
	}

	public static HttpServer uruchom(int port, final File katalog) throws IOException {
		HttpServer serwer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		serwer.createContext("/", exchange -> odpowiedz(exchange, katalog));
		serwer.start();
		return serwer;
	}

	private static void odpowiedz(HttpExchange exchange, File katalog) throws IOException {
		String sciezka = exchange.getRequestURI().getPath();
		byte[] tresc = null;
		Matcher lista = LISTA.matcher(sciezka);
		if (lista.matches()) {
			String rok = lista.group(1) != null ? lista.group(1)
					: String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
			String[] pliki = katalog.list();
			Arrays.sort(pliki);
			StringBuilder nazwy = new StringBuilder();
			for (String plik : pliki) {
				Matcher tabela = TABELA.matcher(plik);
				// Only table A names whose two-digit year matches are listed, unlike the NBP
				// lists, which also name the B, C and H tables.
				if (tabela.matches() && rok.substring(2).equals(tabela.group(1))) {
					nazwy.append(plik, 0, plik.length() - 4).append("\r\n");
				}
			}
			tresc = nazwy.toString().getBytes("UTF-8");
		} else if (sciezka.startsWith("/Kursy/xml/") && TABELA.matcher(sciezka.substring(11)).matches()) {
			File plik = new File(katalog, sciezka.substring(11));
			if (plik.isFile()) {
				tresc = Files.readAllBytes(plik.toPath());
			}
		}
		if (tresc == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			exchange.sendResponseHeaders(200, tresc.length);
			OutputStream out = exchange.getResponseBody();
			out.write(tresc);
			out.close();
		}
		exchange.close();
	}
}
