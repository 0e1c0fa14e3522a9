/*
 * Generic wrapper around an Apache request of type T, which the subclass constructors set, plus
 * the response that CustomHttpClient stores after execution. Before a response exists, the status
 * accessor returns -1 and the body accessors return null.
 */
package com.dravanix.client.android.sdk.http;

import android.util.Log;

import com.dravanix.service.http.IHttpMethod;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

import org.apache.commons.io.IOUtils;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.params.CoreProtocolPNames;

public class HttpMethodBase<T extends HttpUriRequest> implements IHttpMethod {

    private final String tag = HttpMethodBase.class.getCanonicalName();

    private HttpResponse response = null;

    protected T method = null;

    public T getRawHttpMethod() {
        return method;
    }

    @Override
    public int getStatusCode() {
        // A value of -1 means the request has not been executed.
        return response != null ? response.getStatusLine().getStatusCode() : -1;
    }

    @Override
    public String getResponseBodyAsString() {

        String responseBody = null;

        if (response != null) {

            try {
                // IOUtils.toString reads the entire content stream with the platform default
                // charset, so the string and stream accessors draw on the same content.
                responseBody = IOUtils.toString(response.getEntity().getContent());
            } catch (IOException e) {
                // On a read failure the stack trace is printed and null is returned.
                e.printStackTrace();
            }

        }
        return responseBody;
    }

    @Override
    public InputStream getResponseBodyAsStream() {

        InputStream responseBodyStream = null;

        if (response != null) {

            try {
                responseBodyStream = response.getEntity().getContent();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        return responseBodyStream;
    }

    @Override
    public void releaseConnection() {
        if (response != null) {
            try {
                HttpEntity entity = response.getEntity();
                if (entity != null) {
                    // Closing the entity content lets the Apache connection manager reuse the
                    // connection; any failure is discarded.
                    entity.getContent().close();
                }
            } catch (Exception e) {
                // ignore
            }
        }
    }

    @Override
    public void setContentCharset(String encoding) {
        // This per-request parameter overrides the client-wide content charset.
        method.getParams().setParameter(CoreProtocolPNames.HTTP_CONTENT_CHARSET, encoding);
    }

    @Override
    public void setHeaderParameter(String key, String value) {
        method.addHeader(key, value);
    }

    @Override
    public String getResponseHeader(String key) {

        // Only the first header with this name is used; a missing header yields null.
        Header header = response.getFirstHeader(key);

        String result = null;

        if (header != null) {
            result = header.getValue();
        }
        return result;
    }

    @Override
    public String getURI() {
        URI originalUri = method.getURI();
        return originalUri.toString();
    }

    /**
     * The first response wins, and later calls only log an error.
     */
    public void setResponse(HttpResponse response) {
        if (this.response == null) {
            this.response = response;
        } else {
            Log.e(tag, "Response was tried to set twice!");
        }
    }

}
