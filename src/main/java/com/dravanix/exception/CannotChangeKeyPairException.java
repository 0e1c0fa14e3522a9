package com.dravanix.exception;

/**
 * An {@link Exception} thrown when a new {@linkplain java.security.PublicKey} tries to overwrite a
 * given one.
 * 
 */
public class CannotChangeKeyPairException extends Exception {
	/**
	 * Fixed so serialized instances stay readable while the class shape is unchanged.
	 */
	private static final long serialVersionUID = -5744790700136046534L;

	/**
	 * Checked exception, so callers must catch or declare it.
	 */
	public CannotChangeKeyPairException(String message, Throwable cause) {
		super(message, cause);
	}

	public CannotChangeKeyPairException(String message) {
		super(message);
	}

}
