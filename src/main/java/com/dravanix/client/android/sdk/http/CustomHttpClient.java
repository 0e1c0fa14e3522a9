/*
 * Adapts the Apache DefaultHttpClient to the IHttpClient interface. The getHttpMethod* factories
 * return HttpMethodBase wrappers; execute then copies the stored default headers onto the wrapped
 * request, sends it through the inherited client and hands the response back to the wrapper. The
 * header map is shared state: setHttpHeader and removeHttpHeader affect every later execute call.
 * The class also serves as an ICredentialsProvider, holding the credentials passed at
 * construction, and exposes a logger.
 */
package com.dravanix.client.android.sdk.http;

import com.dravanix.client.android.sdk.AndroidClientContext;
import com.dravanix.client.android.sdk.log.Logger;
import com.dravanix.client.event.IClientEventPublisher;
import com.dravanix.logging.IExternalLogger;
import com.dravanix.security.ICredentials;
import com.dravanix.service.http.ICredentialsProvider;
import com.dravanix.service.http.IHttpClient;
import com.dravanix.service.http.IHttpMethod;
import com.dravanix.service.http.IHttpMethodDELETE;
import com.dravanix.service.http.IHttpMethodGET;
import com.dravanix.service.http.IHttpMethodPOST;
import com.dravanix.service.http.IHttpMethodPUT;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;

public class CustomHttpClient extends DefaultHttpClient implements IHttpClient, ICredentialsProvider {

    private Map<String, String> httpHeaders = new HashMap<String, String>();

    private ICredentials credentials;

    private IExternalLogger logger;

    public CustomHttpClient(ClientConnectionManager clientConnectionManager, HttpParams httpParams, ICredentials creds) {
        super(clientConnectionManager, httpParams);
        credentials = creds;
        logger = new Logger();
    }

    @Override
    public void execute(IHttpMethod method) throws Exception {
        // Only HttpMethodBase instances are sent; any other IHttpMethod implementation returns
        // without a request and without a response.
        if (method instanceof HttpMethodBase<?>) {
            HttpMethodBase<?> methodBase = (HttpMethodBase<?>) method;
            // For POST, getRawHttpMethod builds the form entity from the collected body
            // parameters, so it must be called before sending.
            HttpUriRequest rawMethod = methodBase.getRawHttpMethod();

            // Headers are added with addHeader, so a header already set on the method gets a
            // second value rather than being replaced.
            setHttpRequestHeaders(methodBase);
            HttpResponse response = super.execute(rawMethod);

            // setResponse keeps only the first response, so executing the same method object twice
            // logs an error and keeps the old response.
            methodBase.setResponse(response);
        }
    }

    @Override
    public IHttpMethodGET getHttpMethodGET(String url) {
        return new HttpMethodGET(url);
    }

    @Override
    public IHttpMethodPUT getHttpMethodPUT(String url) {
        return new HttpMethodPUT(url);
    }

    @Override
    public IHttpMethodPOST getHttpMethodPOST(final String url) {
        // The publisher is looked up on every call so that multipart uploads can publish events
        // through PublishingMultipartEntity.
        IClientEventPublisher publisher = AndroidClientContext.getInstance().getPublisher();
        return new HttpMethodPOST(url, publisher);
    }

    @Override
    public IHttpMethodDELETE getHttpMethodDELETE(String url) {
        return new HttpMethodDELETE(url);
    }

    public void setHttpRequestHeaders(HttpMethodBase method) {

        if (httpHeaders != null) {

            Set<String> allHeaderNames = httpHeaders.keySet();

            Iterator<String> headerNameValueIter = allHeaderNames.iterator();

            String headerName;
            String headerValue;

            while (headerNameValueIter.hasNext()) {
                headerName = headerNameValueIter.next();
                headerValue = httpHeaders.get(headerName);
                method.setHeaderParameter(headerName, headerValue);
            }

        }

    }

    @Override
    public void setHttpHeader(String header, String value) {
        // The map is keyed by name, so setting the same header again replaces its value for all
        // later requests.
        httpHeaders.put(header, value);
    }

    @Override
    public void removeHttpHeader(String header) {
        httpHeaders.remove(header);
    }

    @Override
    public ICredentials getCredentials() {
        return credentials;
    }

    @Override
    public IExternalLogger getLogger() {
        return logger;
    }
}
