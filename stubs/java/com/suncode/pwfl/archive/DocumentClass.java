package com.suncode.pwfl.archive;

/**
 * Stand-in serwera workflow (hosta): klasa dokumentów archiwum (tabela klasy_dokumentow).
 */
public class DocumentClass {

	private Long id;

	public DocumentClass(Long id) {
		this.id = id;
	}

	public Long getId() {
		return id;
	}
}
