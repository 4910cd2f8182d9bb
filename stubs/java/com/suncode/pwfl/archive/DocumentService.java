package com.suncode.pwfl.archive;

import com.suncode.pwfl.search.sql.SQLBuilder;
import com.suncode.pwfl.util.FinderFactory;
import com.talrarex.database.hibernate.HibernateUtil;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.query.NativeQuery;
import org.hibernate.type.StandardBasicTypes;

/**
 * Stand-in serwera workflow (hosta): archiwum dokumentów. Wiersz w tabeli dokumenty trzyma klasę,
 * plik (w katalogu z ustawienia archiwum.dir) i proces, do którego dokument jest podłączony.
 */
public class DocumentService {

	public Document getDocument(Long id) {
		List<Map<String, Object>> wynik = znajdz(id);
		return wynik.isEmpty() ? null : new Document(id);
	}

	public void attachDocumentToProcess(Long docId, Long classId, String user, String procId, String actId) {
		wykonaj("update dokumenty set proc_id = :proc, act_id = :act, uzytkownik = :user where id = :id and klasa_id = :klasa",
				docId, classId, "proc", procId, "act", actId, "user", user);
	}

	public void detachDocumentFromProcess(Long docId, Long classId, String procId) {
		wykonaj("update dokumenty set proc_id = null, act_id = null where id = :id and klasa_id = :klasa and proc_id = :proc",
				docId, classId, "proc", procId);
	}

	public void deleteDocument(Long docId, Long classId) {
		List<Map<String, Object>> wynik = znajdz(docId);
		if (!wynik.isEmpty()) {
			new File((String) wynik.get(0).get("plik")).delete();
		}
		wykonaj("delete from dokumenty where id = :id and klasa_id = :klasa", docId, classId);
	}

	private static List<Map<String, Object>> znajdz(Long id) {
		SQLBuilder builder = new SQLBuilder();
		builder.setQuery("select plik from dokumenty where id = :ID");
		builder.addScalar("plik", StandardBasicTypes.STRING);
		builder.setParameter("ID", id);
		return FinderFactory.getSQLFinder().find(builder);
	}

	/** tekst: pary nazwa parametru, wartość */
	private static void wykonaj(String sql, Long id, Long klasa, String... tekst) {
		Session session = HibernateUtil.getSession();
		Transaction transaction = session.beginTransaction();
		NativeQuery<?> query = session.createSQLQuery(sql).setParameter("id", id).setParameter("klasa", klasa);
		for (int i = 0; i < tekst.length; i += 2) {
			query.setParameter(tekst[i], tekst[i + 1], StandardBasicTypes.STRING);
		}
		query.executeUpdate();
		transaction.commit();
	}
}
