/*
 * Builds a CustomHttpClient with pooled connections, fixed timeouts and no retries. The static
 * createHttpClient creates a new factory on every call, so each call yields a new client with its
 * own connection manager. The instance method builds the client lazily on first use and returns
 * the same object afterwards. Any exception during setup surfaces as an unchecked
 * RuntimeException.
 */
package com.dravanix.client.android.sdk.http;

import com.dravanix.service.http.HttpClientConfig;
import com.dravanix.service.http.IHttpClient;

import java.util.Set;
import java.util.logging.Logger;

import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRoute;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;

public class HttpClientFactory {

    // Socket, connection and connection manager timeout in milliseconds
    private static final int DEFAULT_TIMEOUT = 5 * 1000;
    /**
     * The per-route limit equals the total limit, so a single host may take the whole pool of 100
     * connections.
     */
    private static final int CONNECTIONS_PER_ROUTE = 100;
    private static final int MAX_CONNECTIONS = 100;

    private CustomHttpClient httpClient;
    private final Logger log = Logger.getLogger(HttpClientFactory.class.getCanonicalName());
    private final HttpClientConfig clientConfig;
    private final Set<String> pinnedCertificateHashes;

    private HttpClientFactory(final HttpClientConfig clientConfig, final Set<String> pinnedCertificateHashes) {
        this.clientConfig = clientConfig;
        this.pinnedCertificateHashes = pinnedCertificateHashes;
    }

    /**
     * Because the factory is discarded after this call, the lazy caching in the instance method
     * never spans two static calls.
     */
    public static IHttpClient createHttpClient(final HttpClientConfig httpClientConfig, final Set<String> pinnedCertificateHashes) {
        HttpClientFactory clientFactory = new HttpClientFactory(httpClientConfig, pinnedCertificateHashes);
        return clientFactory.createHttpClient();
    }

    public IHttpClient createHttpClient() {
        if (httpClient == null) {
            initHttpClient();
        }

        return httpClient;
    }

    protected void initHttpClient() {

        try {
            final HttpParams params = new BasicHttpParams();

            SchemeRegistry schemeRegistry = new SchemeRegistry();
            PinnedSSLSocketFactory sslSocketFactory = new PinnedSSLSocketFactory(pinnedCertificateHashes);
            // https on port 443 uses PinnedSSLSocketFactory built from the given hash set, and
            // plain http on port 80 uses ordinary sockets.
            schemeRegistry.register(new Scheme("https", sslSocketFactory, 443));
            schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));

            /**
             * Limits the connections per route to CONNECTIONS_PER_ROUTE.
             */
            ConnPerRoute connPerRoute = new ConnPerRoute() {
                // The route is ignored; every route gets the same limit.
                public int getMaxForRoute(HttpRoute httpRoute) {
                    return CONNECTIONS_PER_ROUTE;
                }
            };

            ConnManagerParams.setMaxConnectionsPerRoute(params, connPerRoute);
            ConnManagerParams.setMaxTotalConnections(params, MAX_CONNECTIONS);
            // In the connection-manager params this is the wait for a free pooled connection, here
            // 5000 ms.
            ConnManagerParams.setTimeout(params, DEFAULT_TIMEOUT);

            ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);
            // The config's credentials go to the client, which returns them from getCredentials.
            httpClient = new CustomHttpClient(cm, params, clientConfig.getCredentials());

            // socketTimeout
            httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, DEFAULT_TIMEOUT);
            // connectionTimeout
            httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, DEFAULT_TIMEOUT);

            // disable retries
            httpClient.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(0, false));

        } catch (Exception e) {
            // Wrapping turns a checked setup failure into an unchecked exception thrown from
            // createHttpClient.
            throw new RuntimeException(e);
        }

    }

    /**
     * Sets UTF-8 for credential, header-element and content charsets; httpClient must already be
     * built or this throws a NullPointerException.
     */
    protected void setDefaultEncoding() {
        HttpParams params = httpClient.getParams();
        params.setParameter("http.protocol.credential-charset", "UTF-8");
        params.setParameter(CoreProtocolPNames.HTTP_ELEMENT_CHARSET, "UTF-8");
        params.setParameter(CoreProtocolPNames.HTTP_CONTENT_CHARSET, "UTF-8");
    }
}
