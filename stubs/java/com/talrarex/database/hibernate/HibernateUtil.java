package com.talrarex.database.hibernate;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;

/**
 * Stand-in serwera workflow (hosta): sesja Hibernate na bazie hosta. Przy pierwszym użyciu tworzy
 * tabele hosta ze schematu (ustawienie host.schema, domyślnie stubs/host.sql). Sesja jest związana z
 * wątkiem i zamyka się po zakończeniu transakcji. Połączenie: ustawienia host.db.url i host.db.user.
 */
public class HibernateUtil {

	private static SessionFactory sessionFactory;

	public static synchronized Session getSession() {
		if (sessionFactory == null) {
			sessionFactory = new Configuration()
					.setProperty("hibernate.connection.driver_class", "org.postgresql.Driver")
					.setProperty("hibernate.connection.url",
							System.getProperty("host.db.url", "jdbc:postgresql://127.0.0.1:5432/test"))
					.setProperty("hibernate.connection.username", System.getProperty("host.db.user", "postgres"))
					.setProperty("hibernate.dialect", "org.hibernate.dialect.PostgreSQL95Dialect")
					.setProperty("hibernate.current_session_context_class", "thread").buildSessionFactory();
			final String schemat;
			try {
				schemat = new String(Files.readAllBytes(Paths.get(System.getProperty("host.schema", "stubs/host.sql"))), "UTF-8");
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			Session session = sessionFactory.openSession();
			session.beginTransaction();
			session.doWork(polaczenie -> polaczenie.createStatement().execute(schemat));
			session.getTransaction().commit();
			session.close();
		}
		return sessionFactory.getCurrentSession();
	}
}
