package com.suncode.pwfl.search.sql;

import com.talrarex.database.hibernate.HibernateUtil;

import java.util.List;
import java.util.Map;

import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.query.NativeQuery;
import org.hibernate.transform.Transformers;
import org.hibernate.type.Type;

/**
 * Stand-in serwera workflow (hosta): wykonuje zapytanie SQLBuilder na bazie hosta, jedna mapa na
 * wiersz, kluczami są nazwy kolumn wyniku.
 */
public class SQLFinder {

	@SuppressWarnings("unchecked")
	public List<Map<String, Object>> find(SQLBuilder builder) {
		Session session = HibernateUtil.getSession();
		Transaction transaction = session.beginTransaction();
		try {
			NativeQuery<?> query = session.createSQLQuery(builder.query);
			for (Map.Entry<String, Type> scalar : builder.scalars.entrySet()) {
				query.addScalar(scalar.getKey(), scalar.getValue());
			}
			for (Map.Entry<String, Object> parametr : builder.parameters.entrySet()) {
				query.setParameter(parametr.getKey(), parametr.getValue());
			}
			query.setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);
			List<Map<String, Object>> wynik = (List<Map<String, Object>>) query.list();
			transaction.commit();
			return wynik;
		} catch (RuntimeException e) {
			transaction.rollback();
			throw e;
		}
	}
}
