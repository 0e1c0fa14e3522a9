/*
 * Abstracts an HTTP client: the header calls change client-held headers, each getHttpMethod call
 * builds a request object for a path, and execute runs one, possibly throwing.
 */
package com.dravanix.service.http;

import com.dravanix.logging.IExternalLogger;

public interface IHttpClient {

	void setHttpHeader(String key, String value);
	void removeHttpHeader(String key);

	IHttpMethodGET getHttpMethodGET(String pathUri);
	IHttpMethodPOST getHttpMethodPOST(String pathUri);
	IHttpMethodDELETE getHttpMethodDELETE(String pathUri);
	IHttpMethodPUT getHttpMethodPUT(String pathUri);

	void execute(IHttpMethod httpMethod) throws Exception;

	IExternalLogger getLogger();

}
