package com.dravanix.service.http;

/**
 * Decides after a failed attempt whether to try again. Returning false cancels the request.
 */
public abstract class HttpRetryHandler {

	/**
	 * Determinate if a request can do a retry in case of an exception.
	 *
	 * @param e
	 * @param executionCount
	 * @return <code>True</code> if should retry request. <code>False</code> if request should be canceled.
	 */
	public abstract boolean retryRequest(Exception e, int executionCount);
}
