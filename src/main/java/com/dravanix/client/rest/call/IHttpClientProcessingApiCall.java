package com.dravanix.client.rest.call;

import com.dravanix.service.http.IHttpClient;

/**
 * Implemented by calls that are handed the http client before they run.
 */
public interface IHttpClientProcessingApiCall {
	/** 
	 * sets the httpClient instance to be used. A http call
	 * requires a httpClient instance in order to be executed
	 * through {@link IRestApiCall#execute(IHttpClient)}.
	 * @param client the httpClient instance to be used by the
	 * {@link IRestApiCall#execute(IHttpClient)} method.
	 */
	public void setHttpClient(IHttpClient client);
}
