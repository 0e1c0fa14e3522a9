/*
 * Wraps an Apache HttpGet for the URL and adds nothing beyond the base behaviour.
 */
package com.dravanix.client.android.sdk.http;

import com.dravanix.service.http.IHttpMethodGET;

import org.apache.http.client.methods.HttpGet;

public class HttpMethodGET extends HttpMethodBase<HttpGet> implements IHttpMethodGET {

    public HttpMethodGET(String url) {
        this.method = new HttpGet(url);
    }

}
