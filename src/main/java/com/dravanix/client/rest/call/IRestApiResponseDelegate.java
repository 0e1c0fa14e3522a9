package com.dravanix.client.rest.call;

import com.dravanix.model.rest.DRAVANIXError;

/**
 * Receives the outcome of a REST-API call: onSuccess gets the result of type T, and onFailure gets
 * the response code, the exception and the server's error object.
 */
public interface IRestApiResponseDelegate<T> {
	/**
	 * Called after the successful REST-API call
	 * @param result the result of the REST-API call.
	 */
	public void onSuccess(T result);
	/**
	 * Called if a failure occurred while executing the REST-API
	 * @param responseCode the http response code of the HTTP call
	 * @param th the throwable as thrown from within the REST-API call
	 * @param restError the error definition object returned from the REST-API
	 */
	public void onFailure(int responseCode, Exception th, DRAVANIXError restError);
}
