package com.dravanix.exception;

/**
 * An {@link Exception} that will be thrown if a given PublicKey could not be found.
 * 
 */
public class PublicKeyNotFoundException extends IllegalArgumentException {
	/**
	 * Unchecked as a subclass of IllegalArgumentException, so callers need not declare it and
	 * generic argument handlers catch it.
	 */
	private static final long serialVersionUID = 692633904461866065L;

	public PublicKeyNotFoundException() {
		super();
	}

	public PublicKeyNotFoundException(Throwable cause) {
		super(cause);
	}

	public PublicKeyNotFoundException(String message, Throwable cause) {
		super(message, cause);
	}

	public PublicKeyNotFoundException(String message) {
		super(message);
	}

}
