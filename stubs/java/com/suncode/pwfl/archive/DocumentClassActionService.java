package com.suncode.pwfl.archive;

import com.talrarex.util.documents.DocumentEventTypes;

import org.apache.log4j.Logger;

/**
 * Stand-in serwera workflow (hosta): host w stubs/ nie ma akcji klas dokumentów, więc wywołanie
 * tylko je odnotowuje.
 */
public class DocumentClassActionService {

	private static Logger log = Logger.getLogger(DocumentClassActionService.class);

	public void executeProcessActions(Document document, DocumentEventTypes event, String procId, String actId) {
		log.debug("Brak akcji klasy dokumentow dla " + document.getId() + ", " + event + ", " + procId + ", " + actId);
	}
}
