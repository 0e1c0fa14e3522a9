/*
 * Tests how a user's RSA private key is stored encrypted under a key derived from the password and
 * a BCrypt salt. One key pair and salt are made before all tests and kept in static fields that
 * every test reads. The tests check that the stored text carries the version tag and no PEM text,
 * and that it decrypts to the private half of the published 4096-bit public key. They also check
 * that a wrong password or salt does not open it, that the login credentials decrypt it the same
 * way, and that a stored key without the known version tag is refused.
 */
package com.dravanix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dravanix.dto.KeyPairDTO;
import com.dravanix.security.EmailAndBCryptCredentials;

import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

import org.junit.BeforeClass;
import org.junit.Test;

public class SecuPassUtilTest {

    private static final String PASSWORD = "correct horse battery staple";

    private static String salt;
    private static KeyPairDTO keyPair;

    @BeforeClass
    public static void generateKeyPair() throws Exception {
        salt = HashUtil.generateBCryptSalt();
        // The same salt must be passed again to decrypt the key.
        keyPair = SecuPassUtil.generateKeyPairDTO(PASSWORD, salt);
    }

    private static String decrypt(String encrypted, String password, String secuPassSalt) throws Exception {
        return SecuPassUtil.decryptPrivateKeyWithSecuPassAndConvertToPEMFormat(encrypted, password, secuPassSalt);
    }

    @Test
    public void generatedPrivateKeyIsStoredEncryptedAndOpensToTheMatchingKey() throws Exception {
        String encrypted = keyPair.getEncryptedPrivateKey();
        assertTrue(encrypted.startsWith(SecuPassUtil.SECUPASS_VERSION_3));
        // The stored text must not show the PEM header in the clear.
        assertFalse(encrypted.contains("PRIVATE KEY"));
        assertEquals(salt, keyPair.getSecuPassGenerationSalt());

        CryptoUtil crypto = CryptoUtil.getInstance();
        RSAPrivateKey privateKey = (RSAPrivateKey) crypto.deserializePrivateKeyFromPEM(decrypt(encrypted, PASSWORD, salt));
        RSAPublicKey publicKey = (RSAPublicKey) crypto.deserializePublicKeyFromPEM(keyPair.getPublicKey());
        assertEquals(4096, publicKey.getModulus().bitLength());
        // Equal moduli show that the decrypted private key belongs to the published public key.
        assertEquals(publicKey.getModulus(), privateKey.getModulus());
    }

    @Test
    public void onlyThePasswordAndSaltItWasStoredWithOpenThePrivateKey() throws Exception {
        String encrypted = keyPair.getEncryptedPrivateKey();
        assertNotOpened(encrypted, "correct horse battery stapler", salt);
        assertNotOpened(encrypted, PASSWORD, HashUtil.generateBCryptSalt());

        // login path: the credentials derive the key from the plaintext password and the stored salt
        EmailAndBCryptCredentials credentials = new EmailAndBCryptCredentials("user@example.org", PASSWORD, HashUtil.generateBCryptSalt());
        // The salt given to the constructor is a separate random one; only the key-derivation salt
        // set here has to match the one the key was stored with.
        credentials.setSecuPassGenerationSalt(salt);
        assertEquals(decrypt(encrypted, PASSWORD, salt), credentials.decryptPrivateKeyToPEM(encrypted));
    }

    /**
     * A wrong password or salt counts as not opened if decryption either throws a RuntimeException
     * or yields text that holds no PEM private key.
     */
    private static void assertNotOpened(String encrypted, String password, String secuPassSalt) throws Exception {
        String pem;
        try {
            pem = decrypt(encrypted, password, secuPassSalt);
        } catch (RuntimeException expected) {
            return;
        }
        assertFalse(pem.contains("PRIVATE KEY"));
    }

    @Test
    public void storedKeyWithoutAKnownVersionTagIsRejected() throws Exception {
        String hex = StringUtil.removePrefix(SecuPassUtil.SECUPASS_VERSION_3, keyPair.getEncryptedPrivateKey());
        // The bare ciphertext and the same ciphertext under another tag must both be rejected with
        // IllegalArgumentException.
        for (String stored : new String[] { hex, "{SecuPass_v2}" + hex }) {
            try {
                decrypt(stored, PASSWORD, salt);
                fail("accepted " + stored.substring(0, 16));
            } catch (IllegalArgumentException expected) {
            }
        }
    }
}
