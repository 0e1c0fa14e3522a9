/*
 * Represents one HTTP request and its response: status, headers and body are read back, and
 * releaseConnection frees the connection.
 */
package com.dravanix.service.http;

import java.io.InputStream;

/**
 * Interface for http invocation
 */
public interface IHttpMethod {

    int getStatusCode();

    String getResponseHeader(String key);

    String getResponseBodyAsString();

    void setContentCharset(String charset);

    void setHeaderParameter(String key, String value);

    String getURI();

    void releaseConnection();

    InputStream getResponseBodyAsStream();
}
