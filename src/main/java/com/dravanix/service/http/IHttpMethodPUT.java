/*
 * PUT request whose only addition is a string body with content type and charset.
 */
package com.dravanix.service.http;

public interface IHttpMethodPUT extends IHttpMethod {

	void setBodyContent(final String requestContent, final String contentType, String charset);

}
