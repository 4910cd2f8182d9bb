package com.talrarex.CUF.util.extension;

import com.suncode.pwfl.util.ServiceFactory;

import java.util.Map;

/**
 * Stand-in serwera workflow (hosta): zmienne widoczne w zadaniu.
 */
public class SharkClientFunctions {

	public static Map<String, Object> getActivityContextMap(String procId, String actId) {
		return ServiceFactory.getActivityService().getActivityContext(procId, actId);
	}
}
