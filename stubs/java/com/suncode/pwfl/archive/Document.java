package com.suncode.pwfl.archive;

/**
 * Stand-in serwera workflow (hosta): dokument archiwum (tabela dokumenty).
 */
public class Document {

	private Long id;

	public Document(Long id) {
		this.id = id;
	}

	public Long getId() {
		return id;
	}
}
