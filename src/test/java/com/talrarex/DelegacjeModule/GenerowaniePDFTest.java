/*
 * Integration tests that start a server in-process, settle a sample delegation, call the PDF
 * generation endpoint over HTTP and then check its JSON reply, the stored document identifiers,
 * and text extracted from the PDF files. The server lives for the whole class; settings are
 * reloaded from file after every test, so in-memory edits do not leak into later tests.
 */
package com.talrarex.DelegacjeModule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.suncode.pwfl.search.sql.SQLBuilder;
import com.suncode.pwfl.util.FinderFactory;
import com.suncode.pwfl.util.ServiceFactory;
import com.talrarex.DelegacjeModule.conf.Configuration;
import com.talrarex.DelegacjeModule.util.DMHibernateUtil;
import com.talrarex.DelegacjeModule.util.DbMap.DB_roz_del_dokument;
import com.talrarex.DelegacjeModule.util.Tools;
import com.talrarex.servlet.extension.Delegacje.OdczytKonfiguracji;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Scanner;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.hibernate.Session;
import org.hibernate.type.StandardBasicTypes;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.PrzykladRozliczenia;
import stubs.StartHosta;

public class GenerowaniePDFTest {

	private static Server host;

	@BeforeClass
	public static void uruchomHosta() throws Exception {
		host = StartHosta.uruchom(0);
	}

	@AfterClass
	public static void zatrzymajHosta() throws Exception {
		host.stop();
	}

	@After
	public void konfiguracja() throws Exception {
		// Undoes changes tests make to the loaded settings, such as switching a PDF off or
		// pointing it at another template.
		OdczytKonfiguracji.odczytajConfig();
	}

	/**
	 * Sends a GET with fixed act_id and typ_del=kraj; only the delegation number is URL-encoded,
	 * so proc_id must already be URL-safe. An HTTP error status makes openStream throw, so a
	 * returned string means the server answered normally.
	 */
	private static String generuj(String proc_id, String nr_delegacji) throws Exception {
		URL url = new URL("http://127.0.0.1:" + ((ServerConnector) host.getConnectors()[0]).getLocalPort()
				+ "/GenerowaniePDFPodlaczeniePodProces?proc_id=" + proc_id + "&act_id=act_1&typ_del=kraj&nr_delegacji="
				+ URLEncoder.encode(nr_delegacji, "UTF-8"));
		InputStream in = url.openStream();
		try {
			// The start-of-input delimiter makes next() return the whole body as one token.
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		} finally {
			in.close();
		}
	}

	private static String plik(String doc_id) {
		SQLBuilder builder = new SQLBuilder();
		// Finds the stored file path of a document within process proc_1; get(0) throws if no row
		// matches.
		builder.setQuery("select plik from dokumenty where id = :ID and proc_id = :PROC");
		builder.addScalar("plik", StandardBasicTypes.STRING);
		builder.setParameter("ID", Long.valueOf(doc_id));
		builder.setParameter("PROC", "proc_1");
		return (String) FinderFactory.getSQLFinder().find(builder).get(0).get("plik");
	}

	private static String tekst(String doc_id) throws Exception {
		PDDocument pdf = PDDocument.load(new File(plik(doc_id)));
		try {
			return new PDFTextStripper().getText(pdf);
		} finally {
			// Closed in finally so the file is released even if text extraction fails.
			pdf.close();
		}
	}

	@Test
	public void generujePdfyIPodlaczaDoProcesu() throws Exception {
		PrzykladRozliczenia.rozlicz("stubs/przyklad/kraj.json");
		assertEquals("{\"success\":true,\"message\":\"OK\"}", generuj("proc_1", "DEL/2026/001"));
		DB_roz_del_dokument dokument = Tools.readDocument("DEL/2026/001");
		String podsumowanie = tekst(dokument.getDoc_id_podsumowanie());
		// Amounts are formatted with Tools.formatKwota, so the check follows its number format
		// rather than a fixed string.
		assertTrue(podsumowanie, podsumowanie.contains("Dieta krajowa: " + Tools.formatKwota(67.5)));
		assertTrue(podsumowanie, podsumowanie.contains("2 | Kraków, 2026-12-15, 16:00 | Warszawa"));
		String karta = tekst(dokument.getDoc_id_karta_ewidencji());
		assertTrue(karta, karta.contains("Skoda Octavia") && karta.contains("kwota: " + Tools.formatKwota(678.5)));

		// Generating again must create new documents, delete both earlier ones from the document
		// service, and leave the new card's file on disk.
		assertEquals("{\"success\":true,\"message\":\"OK\"}", generuj("proc_1", "DEL/2026/001"));
		DB_roz_del_dokument nowy = Tools.readDocument("DEL/2026/001");
		assertNotEquals(dokument.getDoc_id_podsumowanie(), nowy.getDoc_id_podsumowanie());
		assertNull(ServiceFactory.getDocumentService().getDocument(Long.valueOf(dokument.getDoc_id_podsumowanie())));
		assertNull(ServiceFactory.getDocumentService().getDocument(Long.valueOf(dokument.getDoc_id_karta_ewidencji())));
		assertTrue(new File(plik(nowy.getDoc_id_karta_ewidencji())).isFile());
	}

	@Test
	public void bezPojazduPrywatnegoKartaJestUsuwana() throws Exception {
		// A copy of the sample with its own delegation number, so this test's rows do not collide
		// with those of the other tests; its old document row is deleted first.
		String przyklad = new String(Files.readAllBytes(Paths.get("stubs/przyklad/kraj.json")), StandardCharsets.UTF_8)
				.replace("DEL/2026/001", "TEST/PDF");
		Session session = DMHibernateUtil.getSession();
		session.beginTransaction();
		session.createSQLQuery("delete from db_roz_del_dokument where nr_delegacji = :nr").setParameter("nr", "TEST/PDF")
				.executeUpdate();
		session.getTransaction().commit();
		session.close();
		File plik = File.createTempFile("delegacja", ".json");
		plik.deleteOnExit();
		Files.write(plik.toPath(), przyklad.getBytes(StandardCharsets.UTF_8));
		PrzykladRozliczenia.rozlicz(plik.getPath());
		generuj("proc_1", "TEST/PDF");
		String karta = Tools.readDocument("TEST/PDF").getDoc_id_karta_ewidencji();

		// Changing transport away from a private car and regenerating must delete the earlier card
		// and clear its id while keeping the summary; the last call checks that generating again
		// with no card id stored still succeeds.
		Files.write(plik.toPath(), przyklad.replace("Samochód prywatny", "Pociąg").getBytes(StandardCharsets.UTF_8));
		PrzykladRozliczenia.rozlicz(plik.getPath());
		assertEquals("{\"success\":true,\"message\":\"OK\"}", generuj("proc_1", "TEST/PDF"));
		assertNull(ServiceFactory.getDocumentService().getDocument(Long.valueOf(karta)));
		assertNull(Tools.readDocument("TEST/PDF").getDoc_id_karta_ewidencji());
		assertNotNull(Tools.readDocument("TEST/PDF").getDoc_id_podsumowanie());
		assertEquals("{\"success\":true,\"message\":\"OK\"}", generuj("proc_1", "TEST/PDF"));
	}

	@Test
	public void generujeTylkoWlaczonyPdfZeSwojegoSzablonu() throws Exception {
		PrzykladRozliczenia.rozlicz("stubs/przyklad/kraj.json");
		generuj("proc_1", "DEL/2026/001");
		// With the card switched off, regeneration must still succeed and still produce a summary
		// document.
		Configuration.getOgolnyConf().getPdf_karta_ewidencji_pojazdu().put("run", "false");
		assertEquals("{\"success\":true,\"message\":\"OK\"}", generuj("proc_1", "DEL/2026/001"));
		String podsumowanie = Tools.readDocument("DEL/2026/001").getDoc_id_podsumowanie();
		assertNotNull(ServiceFactory.getDocumentService().getDocument(Long.valueOf(podsumowanie)));

		// Template directory holding one card template whose @nr_delegacji@ placeholder must
		// appear replaced by the delegation number.
		File katalog = Files.createTempDirectory("szablony").toFile();
		Files.write(new File(katalog, "karta_ewidencji_pojazdu.txt").toPath(),
				"Karta z katalogu karty @nr_delegacji@".getBytes(StandardCharsets.UTF_8));
		Configuration.getOgolnyConf().getPdf_karta_ewidencji_pojazdu().put("run", "true");
		Configuration.getOgolnyConf().getPdf_karta_ewidencji_pojazdu().put("sciezka_do_szablonu", katalog.getPath());
		Configuration.getOgolnyConf().getPdf_podsumowanie_rozliczenia().put("run", "false");
		assertEquals("{\"success\":true,\"message\":\"OK\"}", generuj("proc_1", "DEL/2026/001"));
		DB_roz_del_dokument dokument = Tools.readDocument("DEL/2026/001");
		// With the summary switched off, its stored id must be unchanged: a disabled PDF keeps its
		// earlier document.
		assertEquals(podsumowanie, dokument.getDoc_id_podsumowanie());
		assertTrue(tekst(dokument.getDoc_id_karta_ewidencji()).contains("Karta z katalogu karty DEL/2026/001"));
	}

	@Test
	public void bledyOdpowiadajaKomunikatem() throws Exception {
		// An unknown number yields success false with a message in a normal reply, not an HTTP
		// error.
		assertEquals("{\"success\":false,\"message\":\"Nie udało się odczytać delegacji z bazy danych.\"}",
				generuj("proc_1", "TEST/BRAK"));
		PrzykladRozliczenia.rozlicz("stubs/przyklad/kraj.json");
		// Refers to a template that does not exist; the @After reload undoes this.
		Configuration.getOgolnyConf().getPdf_podsumowanie_rozliczenia().put("nazwa_szablonu", "brak.txt");
		assertEquals("{\"success\":false,\"message\":\"Brak szablonu potrzebnego do wygenerowania PDF.\"}",
				generuj("proc_1", "DEL/2026/001"));
	}
}
