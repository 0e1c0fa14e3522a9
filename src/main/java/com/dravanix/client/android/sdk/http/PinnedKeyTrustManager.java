/*
 * Accepts a server certificate chain only when two checks both pass: the platform's default X.509
 * trust manager, and a pin on the leaf certificate's public key. The pin check hashes the leaf's
 * RSA public key encoding with SHA-256 and hex-encodes it. That string must appear in the pinned
 * set given to the constructor. checkServerTrusted always runs the platform check first and the
 * pin check second, so any exception from the first stops the call before the key is hashed.
 */
package com.dravanix.client.android.sdk.http;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.Collections;
import java.util.Set;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.bouncycastle.util.encoders.Hex;

public class PinnedKeyTrustManager implements X509TrustManager {

    /**
     * Read-only view of the pins; each entry must equal the hex text that Hex.toHexString produces
     * for a SHA-256 digest.
     */
    private final Set<String> trustedPublicKeySHAs;
    /**
     * A single digest instance is shared by every check, which is why the pin check is
     * synchronized.
     */
    private final MessageDigest shaDigest;
    private final TrustManager[] platformTrustManagers;

    public PinnedKeyTrustManager(Set<String> trustedPublicKeySHAs) throws NoSuchAlgorithmException, KeyStoreException {
        this.trustedPublicKeySHAs = Collections.unmodifiableSet(trustedPublicKeySHAs);
        this.shaDigest = MessageDigest.getInstance("SHA-256");
        TrustManagerFactory trustManagerFactory =  TrustManagerFactory.getInstance("X509");
        // A null KeyStore makes the factory use the platform's default trusted roots.
        trustManagerFactory.init((KeyStore) null);
        this.platformTrustManagers = trustManagerFactory.getTrustManagers();
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // The platform validation of the whole chain must come before the leaf key pin.
        checkServerTrustedWithFirstPlatformX509TrustManager(chain, authType);
        checkServerTrustedAgainstPinnedCertificates(chain, authType);
    }

    private void checkServerTrustedWithFirstPlatformX509TrustManager(X509Certificate[] chain, String authType) throws CertificateException {
        // Only the first X509TrustManager the factory returned is consulted; the loop stops after
        // it.
        for(TrustManager platformTrustManager : platformTrustManagers) {
            if(platformTrustManager instanceof X509TrustManager) {
                ((X509TrustManager) platformTrustManager).checkServerTrusted(chain, authType);
                break;
            }
        }
    }

    private synchronized void checkServerTrustedAgainstPinnedCertificates(X509Certificate[] chain, String authType) throws CertificateException {
        // A null or empty chain is rejected with an unchecked IllegalArgumentException rather than
        // a CertificateException.
        if(chain == null) {
            throw new IllegalArgumentException("checkServerTrusted: X509Certificate array is null");
        }

        if(chain.length <= 0) {
            throw new IllegalArgumentException("checkServerTrusted: X509Certificate is empty");
        }

        // The leaf key itself must be RSA: the auth type does not tell, as TLS 1.3 names no key
        // exchange in it and plain RSA or DHE_RSA suites name another one.
        if(!(chain[0].getPublicKey() instanceof RSAPublicKey)) {
            throw new CertificateException("checkServerTrusted: Public key is not RSA, but " + chain[0].getPublicKey().getAlgorithm());
        }

        // Only the leaf certificate is pinned.
        RSAPublicKey publicKey = (RSAPublicKey) chain[0].getPublicKey();
        byte[] encodedKey = publicKey.getEncoded();
        // digest() resets the instance afterwards, so the next call starts from a fresh state.
        byte[] hashedKey = this.shaDigest.digest(encodedKey);
        String hashedKeyString = Hex.toHexString(hashedKey);

        // Pin the key
        boolean expected = this.trustedPublicKeySHAs.contains(hashedKeyString);
        if (!expected) {
            throw new CertificateException("checkServerTrusted: Received public key with SHA-256 " + hashedKeyString + " is not pinned.");
        }
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // Client certificate checks are refused with an unchecked exception.
        throw new UnsupportedOperationException("checkClientTrusted is a not supported with" + getClass().getSimpleName());
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return null;
    }
}
