/*
 * POST request carrying a string body with content type and charset, key-value body parameters, or
 * a file under a form field name, which can throw FileNotFoundException.
 */
package com.dravanix.service.http;

import com.dravanix.client.event.ClientEventScope;

import java.io.File;
import java.io.FileNotFoundException;

public interface IHttpMethodPOST extends IHttpMethod {

	void setBodyContent(final String requestContent, final String contentType, String charset);

	void addBodyParameter(String key, String value);

	void setBodyMultiPartContent(String formFieldName, File fileToUpload)
			throws FileNotFoundException;

	void setEventScope(ClientEventScope clientEventScope);
}
