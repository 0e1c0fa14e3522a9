package com.dravanix.client.android.sdk.http;

import java.io.IOException;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Set;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * HTTPS sockets for the Apache HttpClient that trust a server only through PinnedKeyTrustManager:
 * the platform must accept the chain and the leaf key's SHA-256 must be pinned. Host names are
 * still verified by the super class.
 */
public class PinnedSSLSocketFactory extends SSLSocketFactory {

    private final SSLContext sslContext;

    public PinnedSSLSocketFactory(Set<String> pinnedCertificateHashes) throws GeneralSecurityException {
        // The super class's own context is not used: both createSocket methods are overridden.
        super((KeyStore) null);
        sslContext = SSLContext.getInstance("TLS");
        sslContext.init(null, new TrustManager[]{new PinnedKeyTrustManager(pinnedCertificateHashes)}, null);
    }

    @Override
    public Socket createSocket() throws IOException {
        return sslContext.getSocketFactory().createSocket();
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
    }
}
