/*
 * Marks a GET request; it adds nothing to IHttpMethod.
 */
package com.dravanix.service.http;

public interface IHttpMethodGET extends IHttpMethod {

}
