package com.talrarex.DelegacjeModule.util.exception;

/**
 * Błąd modułu delegacji, którego komunikat trafia do użytkownika.
 */
public class DMException extends Exception {

	private static final long serialVersionUID = 1L;

	public DMException(String message) {
		super(message);
	}
}
