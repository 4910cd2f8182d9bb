package com.talrarex.util.documents;

/**
 * Stand-in serwera workflow (hosta): zdarzenia dokumentów.
 */
public enum DocumentEventTypes {
	NEW_DOCUMENT_IN_PROCESS
}
