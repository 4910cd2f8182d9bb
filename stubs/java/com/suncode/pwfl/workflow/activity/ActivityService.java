package com.suncode.pwfl.workflow.activity;

import com.suncode.pwfl.search.sql.SQLBuilder;
import com.suncode.pwfl.util.FinderFactory;
import com.suncode.pwfl.util.ServiceFactory;

import java.util.HashMap;
import java.util.Map;

import org.hibernate.type.StandardBasicTypes;

/**
 * Stand-in serwera workflow (hosta): zadanie widzi zmienne swojego procesu (tabela
 * zmienne_procesu).
 */
public class ActivityService {

	public Map<String, Object> getActivityContext(String procId, String actId) {
		SQLBuilder builder = new SQLBuilder();
		builder.setQuery("select nazwa, wartosc from zmienne_procesu where proc_id = :PROCID");
		builder.addScalar("nazwa", StandardBasicTypes.STRING);
		builder.addScalar("wartosc", StandardBasicTypes.STRING);
		builder.setParameter("PROCID", procId);
		Map<String, Object> kontekst = new HashMap<String, Object>();
		for (Map<String, Object> wiersz : FinderFactory.getSQLFinder().find(builder)) {
			kontekst.put((String) wiersz.get("nazwa"), wiersz.get("wartosc"));
		}
		return kontekst;
	}

	public void setActivityContext(String procId, String actId, Map<String, Object> context) {
		ServiceFactory.getProcessService().setProcessContext(procId, context);
	}
}
