/*
 * Checks Tools.executeInternalQueryNonSelect on the host database. A successful statement returns
 * true and is committed, as the process variable read back through ActivityService shows. A
 * failing statement returns false without breaking the calls that follow it.
 */
package com.talrarex.DelegacjeModule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.suncode.pwfl.util.ServiceFactory;
import com.talrarex.DelegacjeModule.util.Tools;

import org.junit.Test;

public class ZapytanieNaBazieHostaTest {

	@Test
	public void wykonujeIZatwierdzaZapytanie() {
		// Deleting first keeps the insert from clashing with a row left by an earlier run.
		assertTrue(Tools.executeInternalQueryNonSelect("delete from zmienne_procesu where proc_id = 'proc_zapytanie'"));
		assertTrue(Tools.executeInternalQueryNonSelect(
				"insert into zmienne_procesu (proc_id, nazwa, wartosc) values ('proc_zapytanie', 'status', 'rozliczona')"));
		assertEquals("rozliczona",
				ServiceFactory.getActivityService().getActivityContext("proc_zapytanie", "act_1").get("status"));
	}

	@Test
	public void blednaInstrukcjaDajeFalse() {
		assertFalse(Tools.executeInternalQueryNonSelect("update tabela_ktorej_nie_ma set a = 1"));
		assertTrue(Tools.executeInternalQueryNonSelect("delete from zmienne_procesu where proc_id = 'proc_zapytanie'"));
	}
}
