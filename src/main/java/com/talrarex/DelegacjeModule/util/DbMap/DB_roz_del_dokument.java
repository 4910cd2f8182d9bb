/*
 * Maps one row per settlement number with the identifiers of its generated documents, held as
 * strings; either may be null, for example when no vehicle card exists.
 */
package com.talrarex.DelegacjeModule.util.DbMap;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Identyfikatory dokumentów wygenerowanych dla rozliczenia delegacji
 */
@Entity
@Table(name = "db_roz_del_dokument")
public class DB_roz_del_dokument {
	/**
	 * Same key as DB_roz_del but no mapped relation to it, so this row is written and deleted on
	 * its own.
	 */
	@Id
	private String nr_delegacji;
	private String doc_id_podsumowanie;
	private String doc_id_karta_ewidencji;

	public String getNr_delegacji() {
		return nr_delegacji;
	}

	public void setNr_delegacji(String nr_delegacji) {
		this.nr_delegacji = nr_delegacji;
	}

	public String getDoc_id_podsumowanie() {
		return doc_id_podsumowanie;
	}

	public void setDoc_id_podsumowanie(String doc_id_podsumowanie) {
		this.doc_id_podsumowanie = doc_id_podsumowanie;
	}

	public String getDoc_id_karta_ewidencji() {
		return doc_id_karta_ewidencji;
	}

	public void setDoc_id_karta_ewidencji(String doc_id_karta_ewidencji) {
		this.doc_id_karta_ewidencji = doc_id_karta_ewidencji;
	}
}
