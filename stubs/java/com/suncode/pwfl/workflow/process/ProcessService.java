package com.suncode.pwfl.workflow.process;

import com.talrarex.database.hibernate.HibernateUtil;

import java.util.Map;

import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.type.StandardBasicTypes;

/**
 * Stand-in serwera workflow (hosta): zmienne procesu w tabeli zmienne_procesu.
 */
public class ProcessService {

	public void setProcessContext(String procId, Map<String, Object> context) {
		Session session = HibernateUtil.getSession();
		Transaction transaction = session.beginTransaction();
		for (Map.Entry<String, Object> zmienna : context.entrySet()) {
			session.createSQLQuery("insert into zmienne_procesu (proc_id, nazwa, wartosc) values (:proc, :nazwa, :wartosc)"
					+ " on conflict (proc_id, nazwa) do update set wartosc = excluded.wartosc")
					.setParameter("proc", procId).setParameter("nazwa", zmienna.getKey())
					.setParameter("wartosc", zmienna.getValue() == null ? null : String.valueOf(zmienna.getValue()),
							StandardBasicTypes.STRING)
					.executeUpdate();
		}
		transaction.commit();
	}
}
