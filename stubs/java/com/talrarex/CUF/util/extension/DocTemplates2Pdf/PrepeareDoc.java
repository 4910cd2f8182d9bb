package com.talrarex.CUF.util.extension.DocTemplates2Pdf;

import com.talrarex.database.hibernate.HibernateUtil;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType0Font;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.type.StandardBasicTypes;

/**
 * Stand-in serwera workflow (hosta): generator PDF z szablonu. Szablon to plik tekstowy UTF-8 ze
 * zmiennymi w postaci markerNAZWAmarker (np. @nr_delegacji@). Linia ze zmiennymi tab_* (listy
 * rozdzielone ";") to wiersz tabeli, powtarzany dla każdego elementu listy. PDF (PDFBox, czcionka
 * Liberation Sans z polskimi znakami) trafia do archiwum (katalog z ustawienia archiwum.dir, wiersz
 * w tabeli dokumenty) pod podaną klasą dokumentów.
 */
public class PrepeareDoc {

	public static long createPdfAndSaveInArchive(String templatePath, String docClass, Map<String, Object> values,
			String procId, Map<String, Object> options) {
		String marker = Pattern.quote((String) options.get("variablesMarker"));
		Pattern zmienna = Pattern.compile(marker + "(\\w+)" + marker);
		try {
			List<String> linie = new ArrayList<String>();
			for (String linia : Files.readAllLines(Paths.get(templatePath), StandardCharsets.UTF_8)) {
				int wierszy = 1;
				Matcher m = zmienna.matcher(linia);
				while (m.find()) {
					if (m.group(1).startsWith("tab_")) {
						wierszy = Math.max(wierszy, wartosc(values, m.group(1)).split(";", -1).length);
					}
				}
				for (int i = 0; i < wierszy; i++) {
					m = zmienna.matcher(linia);
					StringBuffer wiersz = new StringBuffer();
					while (m.find()) {
						String w = wartosc(values, m.group(1));
						if (m.group(1).startsWith("tab_")) {
							String[] elementy = w.split(";", -1);
							w = i < elementy.length ? elementy[i] : "";
						}
						m.appendReplacement(wiersz, Matcher.quoteReplacement(w));
					}
					m.appendTail(wiersz);
					linie.add(wiersz.toString().replace("\t", "    "));
				}
			}

			File katalog = new File(System.getProperty("archiwum.dir", "archiwum"));
			katalog.mkdirs();
			File plik = new File(katalog, UUID.randomUUID() + ".pdf");
			PDDocument pdf = new PDDocument();
			try {
				PDFont czcionka = PDType0Font.load(pdf,
						PDDocument.class.getResourceAsStream("/org/apache/pdfbox/resources/ttf/LiberationSans-Regular.ttf"));
				PDPageContentStream strona = null;
				float y = 0;
				for (String linia : linie) {
					if (strona == null || y < 40) {
						if (strona != null) {
							strona.endText();
							strona.close();
						}
						PDPage page = new PDPage(PDRectangle.A4);
						pdf.addPage(page);
						strona = new PDPageContentStream(pdf, page);
						strona.beginText();
						strona.setFont(czcionka, 8);
						strona.setLeading(11);
						y = page.getMediaBox().getHeight() - 40;
						strona.newLineAtOffset(40, y);
					}
					strona.showText(linia);
					strona.newLine();
					y -= 11;
				}
				if (strona != null) {
					strona.endText();
					strona.close();
				}
				pdf.save(plik);
			} finally {
				pdf.close();
			}

			Session session = HibernateUtil.getSession();
			Transaction transaction = session.beginTransaction();
			Object id = session.createSQLQuery("insert into dokumenty (klasa_id, plik) select id, :plik from klasy_dokumentow"
					+ " where nazwa = :klasa returning id").addScalar("id", StandardBasicTypes.LONG)
					.setParameter("plik", plik.getAbsolutePath()).setParameter("klasa", docClass).uniqueResult();
			transaction.commit();
			if (id == null) {
				plik.delete();
				throw new IllegalArgumentException("Brak klasy dokumentów " + docClass);
			}
			return (Long) id;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static String wartosc(Map<String, Object> values, String nazwa) {
		Object w = values.get(nazwa);
		return w == null ? "" : String.valueOf(w);
	}
}
