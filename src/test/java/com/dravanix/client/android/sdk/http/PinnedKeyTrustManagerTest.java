/*
 * Checks that PinnedKeyTrustManager accepts only a certificate whose public key hash is pinned,
 * even when the platform trusts others too. Two self-signed RSA certificates go into a PKCS12
 * store. The store is set as the JDK default trust store through system properties, so both pass
 * the platform's check. The pin is the hex SHA-256 of one certificate's encoded public key. These
 * system properties stay set for the rest of the JVM.
 */
package com.dravanix.client.android.sdk.http;

import static org.junit.Assert.fail;

import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.util.encoders.Hex;
import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

public class PinnedKeyTrustManagerTest {

    /**
     * Builds a self-signed certificate: the issuer equals the subject, the serial is 1, and it is
     * signed with SHA256withRSA. The validity runs from one minute before now to one hour after,
     * so the certificate is valid when it is checked.
     */
    private static X509Certificate selfSigned(String name) throws Exception {
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        X500Principal subject = new X500Principal(name);
        long now = System.currentTimeMillis();
        return new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(subject, BigInteger.ONE,
                new Date(now - 60000), new Date(now + 3600000), subject, keys.getPublic())
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())));
    }

    /** The platform (the JDK, through its trust store setting) trusts both servers; one's key is pinned. */
    @Test
    public void onlyTheServerWithThePinnedKeyIsTrusted() throws Exception {
        X509Certificate pinned = selfSigned("CN=pinned.example");
        X509Certificate other = selfSigned("CN=other.example");
        KeyStore platform = KeyStore.getInstance("PKCS12");
        // Loading with null arguments initialises an empty store to fill.
        platform.load(null, null);
        platform.setCertificateEntry("pinned", pinned);
        platform.setCertificateEntry("other", other);
        File file = File.createTempFile("truststore", ".p12");
        // The temporary store is removed when the JVM exits.
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            platform.store(out, "secret".toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", file.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "secret");
        // getEncoded gives the DER SubjectPublicKeyInfo. Its 32-byte SHA-256 becomes a
        // 64-character lowercase hex string, which is the form the trust manager is given.
        String hash = Hex.toHexString(MessageDigest.getInstance("SHA-256").digest(pinned.getPublicKey().getEncoded()));
        PinnedKeyTrustManager trustManager = new PinnedKeyTrustManager(Collections.singleton(hash));

        // The pinned certificate is accepted under each auth type tried here.
        trustManager.checkServerTrusted(new X509Certificate[]{pinned}, "ECDHE_RSA");
        // a plain RSA key exchange, and TLS 1.3 as the JDK names it
        trustManager.checkServerTrusted(new X509Certificate[]{pinned}, "RSA");
        trustManager.checkServerTrusted(new X509Certificate[]{pinned}, "UNKNOWN");
        try {
            // This certificate is trusted by the platform store but is not pinned, so it must
            // throw CertificateException.
            trustManager.checkServerTrusted(new X509Certificate[]{other}, "ECDHE_RSA");
            fail();
        } catch (CertificateException expected) {
            // not pinned
        }
    }
}
