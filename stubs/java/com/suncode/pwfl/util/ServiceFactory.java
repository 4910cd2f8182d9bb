package com.suncode.pwfl.util;

import com.suncode.pwfl.archive.DocumentClassActionService;
import com.suncode.pwfl.archive.DocumentClassService;
import com.suncode.pwfl.archive.DocumentService;
import com.suncode.pwfl.workflow.activity.ActivityService;
import com.suncode.pwfl.workflow.process.ProcessService;

/**
 * Stand-in serwera workflow (hosta): usługi procesu, zadania i archiwum.
 */
public class ServiceFactory {

	public static ProcessService getProcessService() {
		return new ProcessService();
	}

	public static ActivityService getActivityService() {
		return new ActivityService();
	}

	public static DocumentClassService getDocumentClassService() {
		return new DocumentClassService();
	}

	public static DocumentService getDocumentService() {
		return new DocumentService();
	}

	public static DocumentClassActionService getDocumentClassActionService() {
		return new DocumentClassActionService();
	}
}
