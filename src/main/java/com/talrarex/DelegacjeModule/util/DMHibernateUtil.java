/*
 * Builds one Hibernate SessionFactory on first use, for a PostgreSQL database holding the five
 * report entities, and opens a new Session on every call to getSession; the caller owns each
 * session and is responsible for closing it.
 */
package com.talrarex.DelegacjeModule.util;

import com.talrarex.DelegacjeModule.util.DbMap.DB_roz_del;
import com.talrarex.DelegacjeModule.util.DbMap.DB_roz_del_dokument;
import com.talrarex.DelegacjeModule.util.DbMap.DB_roz_del_ilosci;
import com.talrarex.DelegacjeModule.util.DbMap.DB_roz_del_trasa;
import com.talrarex.DelegacjeModule.util.DbMap.DB_roz_del_wydatki;

import org.hibernate.Session;
import org.hibernate.SessionFactory;

/**
 * Sesje Hibernate na tabelach modułu; tabele tworzy mapowanie encji (hbm2ddl update).
 * Połączenie: ustawienia delegacje.db.url i delegacje.db.user.
 */
public class DMHibernateUtil {

	private static SessionFactory sessionFactory;

	private DMHibernateUtil() {

	}

	/**
	 * Synchronized so concurrent first calls cannot build two factories; the system properties are
	 * read only at that first build, so changing them later has no effect.
	 */
	public static synchronized Session getSession() {
		if (sessionFactory == null) {
			sessionFactory = new org.hibernate.cfg.Configuration()
					.setProperty("hibernate.connection.driver_class", "org.postgresql.Driver")
					.setProperty("hibernate.connection.url",
							System.getProperty("delegacje.db.url", "jdbc:postgresql://127.0.0.1:5432/test"))
					.setProperty("hibernate.connection.username", System.getProperty("delegacje.db.user", "postgres"))
					.setProperty("hibernate.dialect", "org.hibernate.dialect.PostgreSQL95Dialect")
					.setProperty("hibernate.hbm2ddl.auto", "update")
					.addAnnotatedClass(DB_roz_del.class).addAnnotatedClass(DB_roz_del_ilosci.class)
					.addAnnotatedClass(DB_roz_del_trasa.class).addAnnotatedClass(DB_roz_del_wydatki.class)
					.addAnnotatedClass(DB_roz_del_dokument.class).buildSessionFactory();
		}
		// A fresh session each time, never a shared current one.
		return sessionFactory.openSession();
	}
}
