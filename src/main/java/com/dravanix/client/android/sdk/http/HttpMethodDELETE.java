/*
 * Wraps an Apache HttpDelete for the URL; it has no body, so only the base behaviour applies.
 */
package com.dravanix.client.android.sdk.http;

import com.dravanix.service.http.IHttpMethodDELETE;

import org.apache.http.client.methods.HttpDelete;

public class HttpMethodDELETE extends HttpMethodBase<HttpDelete> implements IHttpMethodDELETE {

    public HttpMethodDELETE(String url) {
        this.method = new HttpDelete(url);
    }

}
