/*
 * Supplies a KeyStore named AndroidKeyStore backed by one static map shared by every instance, so
 * entries survive app restarts within the test JVM. secureScreenLock registers the provider if it
 * is missing and marks the keyguard as secure. It needs a running app, because it gets the
 * keyguard through AppLauncher.app(). Entries are written and read whole through setEntry and
 * getEntry. The key-only and certificate-only setters throw, loading and storing do nothing, and
 * every stored alias counts as a key entry.
 */
package com.dravanix.client.android.deliveries;

import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Context;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.Security;
import java.security.cert.Certificate;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The device's "AndroidKeyStore", which Robolectric lacks: entries kept in memory for the life of
 * the test JVM, as the device keeps them across process starts. {@link #secureScreenLock()} gives
 * the device a secure screen lock and the key store, as a device on which remembering a password
 * is possible.
 */
public class DeviceKeyStore extends KeyStoreSpi {

    /**
     * Static, so every DeviceKeyStore the provider creates sees the same entries; as a
     * ConcurrentHashMap it also rejects null aliases and entries.
     */
    private static final Map<String, KeyStore.Entry> entries = new ConcurrentHashMap<>();

    /** The device has a secure screen lock and an Android key store. */
    public static void secureScreenLock() {
        // The provider is added only when none of that name is installed, so calling this again in
        // later tests leaves the first registration in place.
        if (Security.getProvider("AndroidKeyStore") == null) {
            Security.addProvider(new Provider("AndroidKeyStore", "1.0", "the device's key store") {
                {
                    // newInstance is overridden so the provider returns a DeviceKeyStore directly
                    // instead of creating the class from its name.
                    putService(new Service(this, "KeyStore", "AndroidKeyStore", DeviceKeyStore.class.getName(), null, null) {
                        @Override
                        public Object newInstance(Object constructorParameter) {
                            return new DeviceKeyStore();
                        }
                    });
                }
            });
        }
        KeyguardManager keyguard = (KeyguardManager) AppLauncher.app().getSystemService(Context.KEYGUARD_SERVICE);
        // From here on, the Robolectric keyguard shadow reports a secure screen lock.
        shadowOf(keyguard).setIsKeyguardSecure(true);
    }

    @Override
    public void engineLoad(InputStream stream, char[] password) {
    }

    @Override
    public void engineLoad(KeyStore.LoadStoreParameter param) {
    }

    @Override
    public void engineStore(OutputStream stream, char[] password) {
    }

    @Override
    public KeyStore.Entry engineGetEntry(String alias, KeyStore.ProtectionParameter protParam) {
        return entries.get(alias);
    }

    @Override
    public void engineSetEntry(String alias, KeyStore.Entry entry, KeyStore.ProtectionParameter protParam) {
        entries.put(alias, entry);
    }

    @Override
    public Key engineGetKey(String alias, char[] password) {
        KeyStore.Entry entry = entries.get(alias);
        // Only private key entries yield a key; a secret key entry gives null here.
        return entry instanceof KeyStore.PrivateKeyEntry ? ((KeyStore.PrivateKeyEntry) entry).getPrivateKey() : null;
    }

    @Override
    public Certificate[] engineGetCertificateChain(String alias) {
        KeyStore.Entry entry = entries.get(alias);
        return entry instanceof KeyStore.PrivateKeyEntry ? ((KeyStore.PrivateKeyEntry) entry).getCertificateChain() : null;
    }

    @Override
    public Certificate engineGetCertificate(String alias) {
        Certificate[] chain = engineGetCertificateChain(alias);
        // The entry's own certificate is the first of its chain.
        return chain == null ? null : chain[0];
    }

    @Override
    public Date engineGetCreationDate(String alias) {
        return null;
    }

    @Override
    public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void engineSetCertificateEntry(String alias, Certificate cert) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void engineDeleteEntry(String alias) {
        entries.remove(alias);
    }

    @Override
    public Enumeration<String> engineAliases() {
        return Collections.enumeration(entries.keySet());
    }

    @Override
    public boolean engineContainsAlias(String alias) {
        return entries.containsKey(alias);
    }

    @Override
    public int engineSize() {
        return entries.size();
    }

    @Override
    public boolean engineIsKeyEntry(String alias) {
        // Every held alias counts as a key entry, since certificate-only entries cannot be stored.
        return entries.containsKey(alias);
    }

    @Override
    public boolean engineIsCertificateEntry(String alias) {
        return false;
    }

    @Override
    public String engineGetCertificateAlias(Certificate cert) {
        return null;
    }
}
