/*
 * Checks CryptoUtil's key and message handling. It covers PEM output from main, AES message
 * encryption with an access key wrapped for an RSA recipient, rejection of a wrong private key,
 * the older hex-encoded access-key format, a fresh IV per encryption, and tamper detection. It
 * also checks the IV-managing AES streams under one large write and short reads. A single 2048-bit
 * recipient pair is created before all tests and shared by them.
 */
package com.dravanix.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dravanix.crypto.aes.DecryptingIVManagingAESInputStream;
import com.dravanix.crypto.aes.EncryptingIVManagingAESOutputStream;
import com.dravanix.crypto.rsa.DefaultRSAEngine;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.security.Key;
import java.security.KeyPair;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;
import java.util.Random;

import javax.crypto.SecretKey;

import org.apache.commons.lang3.StringUtils;
import org.junit.BeforeClass;
import org.junit.Test;

public class CryptoUtilTest {

    private static final CryptoUtil CRYPTO = CryptoUtil.getInstance();

    private static KeyPair recipient;

    @BeforeClass
    public static void createRecipientKeyPair() {
        recipient = CRYPTO.generateRandomRSAKeyPair(CryptoUtil.BIT_2048);
    }

    @Test
    public void mainPrintsAPrivateKeyAndItsPublicKeyAsPem() throws Exception {
        // The original stdout is restored in finally, so later output still reaches the console
        // even if main throws.
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            // Asks main for a 1024-bit pair; its output has the private key PEM first, then the
            // public key PEM.
            CryptoUtil.main(new String[] { "generateRandomRSAKeyPair", "1024" });
        } finally {
            System.setOut(console);
        }
        String output = printed.toString("UTF-8");
        int publicStart = output.indexOf("-----BEGIN PUBLIC KEY-----");
        // A position above zero means the private key text comes before the public block.
        assertTrue(publicStart > 0);

        // Everything before the public header is parsed as the private key, the rest as the public
        // key.
        RSAPrivateKey privateKey = (RSAPrivateKey) CRYPTO.deserializePrivateKeyFromPEM(output.substring(0, publicStart));
        RSAPublicKey publicKey = (RSAPublicKey) CRYPTO.deserializePublicKeyFromPEM(output.substring(publicStart));
        assertEquals(1024, publicKey.getModulus().bitLength());
        // A matching modulus shows the two printed keys belong to one pair.
        assertEquals(publicKey.getModulus(), privateKey.getModulus());
    }

    @Test
    public void recipientOfTheWrappedAccessKeyReadsTheMessage() {
        SecretKey accessKey = CRYPTO.generateRandomAESKey(CryptoUtil.BIT_256);
        // longer than one 4 KiB copy block
        String body = StringUtils.repeat("Grüße – 秘密 line\n", 400);

        // The body is encrypted with the AES key, and the key is wrapped with the recipient's
        // public key given as PEM text.
        String encryptedBody = CRYPTO.encryptMessage(body, accessKey, "UTF-8");
        String wrappedKey = CRYPTO.encryptAccessKey(accessKey, CRYPTO.serializePublicKeyToPEM(recipient.getPublic()));

        // Unwrapping with the matching PEM private key must recover a key that decrypts the body
        // to the same text.
        Key unwrapped = CRYPTO.decryptAccessKey(wrappedKey, CRYPTO.serializePrivateKeyToPEM(recipient.getPrivate()));
        assertEquals(body, CRYPTO.decryptMessage(encryptedBody, unwrapped, "UTF-8"));
    }

    @Test
    public void accessKeyOpensOnlyWithTheRecipientsKeyAndTheLegacyFormatStillOpens() {
        SecretKey accessKey = CRYPTO.generateRandomAESKey(CryptoUtil.BIT_256);
        // The same wrapping, this time with Key objects instead of PEM strings.
        String wrapped = CRYPTO.encryptAccessKey(accessKey, recipient.getPublic());
        try {
            // Another pair's private key must make unwrapping throw.
            CRYPTO.decryptAccessKey(wrapped, CRYPTO.generateRandomRSAKeyPair(CryptoUtil.BIT_2048).getPrivate());
            fail("opened with another private key");
        } catch (RuntimeException expected) {
        }

        // older mails: hex of RSA/PKCS#1 without CMS
        String legacy = CRYPTO.encodeToHex(new DefaultRSAEngine(recipient.getPublic()).encryptBytes(accessKey.getEncoded()));
        // decryptAccessKey must also accept the older hex format and return the same key bytes.
        assertArrayEquals(accessKey.getEncoded(), CRYPTO.decryptAccessKey(legacy, recipient.getPrivate()).getEncoded());
    }

    @Test
    public void messagesAreEncryptedWithAFreshIvAndDoNotOpenWithAnotherKeyOrWhenTampered() {
        SecretKey key = CRYPTO.generateRandomAESKey(CryptoUtil.BIT_256);
        String encrypted = CRYPTO.encryptMessage("secret", key, "UTF-8");
        // Encrypting the same text twice with one key must give different output, which shows a
        // new IV is used each time.
        assertFalse(encrypted.equals(CRYPTO.encryptMessage("secret", key, "UTF-8")));

        assertNotRead(encrypted, CRYPTO.generateRandomAESKey(CryptoUtil.BIT_256));
        byte[] tampered = CRYPTO.decodeFromBase64(encrypted);
        // Flips the lowest bit of the last byte of the decoded ciphertext.
        tampered[tampered.length - 1] ^= 1;
        assertNotRead(CRYPTO.encodeToBase64(tampered), key);
    }

    @Test
    public void aesStreamsTakeOneLargeWriteAndShortReadsIntoAnOffset() throws Exception {
        SecretKey key = CRYPTO.generateRandomAESKey(CryptoUtil.BIT_256);
        byte[] plain = new byte[10000];
        new Random(2).nextBytes(plain);
        ByteArrayOutputStream encrypted = new ByteArrayOutputStream();
        // The whole 10000 bytes go in one write; close finishes the last cipher block.
        OutputStream out = new EncryptingIVManagingAESOutputStream(encrypted, key);
        out.write(plain);
        out.close();

        // like a network stream, this one hands over at most 10 bytes per read
        InputStream in = new DecryptingIVManagingAESInputStream(new FilterInputStream(new ByteArrayInputStream(encrypted.toByteArray())) {
            // Caps every read at 10 bytes, so the decrypting stream gets many short reads.
            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                return super.read(b, off, Math.min(len, 10));
            }
        }, key);
        // 32 spare bytes beyond the plain length, with reading starting at offset 5 to test offset
        // handling.
        byte[] read = new byte[plain.length + 32];
        int end = 5;
        // Keeps reading until -1, moving the offset by each returned count.
        for (int n; (n = in.read(read, end, read.length - end)) != -1; ) {
            end += n;
        }
        // Bytes 5 up to end must be exactly the plain text, so nothing was lost, added or written
        // before the offset.
        assertArrayEquals(plain, Arrays.copyOfRange(read, 5, end));
    }

    /**
     * Passes when decryption throws, or when it returns anything other than "secret".
     */
    private static void assertNotRead(String encrypted, Key key) {
        String message;
        try {
            message = CRYPTO.decryptMessage(encrypted, key, "UTF-8");
        } catch (RuntimeException expected) {
            return;
        }
        assertFalse("secret".equals(message));
    }
}
