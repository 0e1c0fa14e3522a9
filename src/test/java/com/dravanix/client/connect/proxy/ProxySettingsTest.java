/*
 * Checks three things about proxy settings. The defaults detect the proxy automatically on port
 * 8080 without authentication. The text form shows the host but neither the user name nor the
 * password. Java serialization keeps the type, port, authentication flag and password.
 */
package com.dravanix.client.connect.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;

public class ProxySettingsTest {

    @Test
    public void settingsDetectByDefaultSurviveStorageAndKeepCredentialsOutOfTheirText() throws Exception {
        ProxySettings defaults = new ProxySettings();
        assertEquals(ProxyType.DETECT_AUTOMATICALLY, defaults.getType());
        assertEquals(8080, defaults.getProxyPort());
        assertFalse(defaults.isUseProxyAuthentication());

        // The arguments are the type, host, port, authentication flag, user name and password.
        ProxySettings manual = new ProxySettings(ProxyType.MANUAL_SETTINGS, "proxy.example", 3128, true, "alice", "s3cret");
        String text = manual.toString();
        assertTrue(text.contains("proxy.example"));
        // Only the text form hides the credentials. The serialized form keeps them, as the last
        // assertion shows.
        assertFalse(text.contains("alice"));
        assertFalse(text.contains("s3cret"));

        ByteArrayOutputStream stored = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(stored);
        // The settings are written with Java serialization and read back through the interface
        // type.
        out.writeObject(manual);
        out.close();
        IProxySettings restored = (IProxySettings) new ObjectInputStream(new ByteArrayInputStream(stored.toByteArray())).readObject();
        assertEquals(ProxyType.MANUAL_SETTINGS, restored.getType());
        assertEquals(3128, restored.getProxyPort());
        assertTrue(restored.isUseProxyAuthentication());
        assertEquals("s3cret", restored.getProxyPassword());
    }
}
