package com.dravanix.client.rest.exception;

/**
 * Thrown when an API call still fails after the maximum number of retries.
 */
public class RetryFailureException extends Exception {

	private static final long serialVersionUID = -6183925047719263581L;

	public RetryFailureException(int retries, String apiCall) {
		super("API call [" + apiCall + "] failed after " + retries + " retries");
	}

}
