/*
 * Tests the hashing helpers: typed digests, whose text starts with the algorithm name in braces,
 * BCrypt salts and hashes and their parts, and salted password hashes. The first test hashes the
 * same three bytes as a string, an array, a stream and a file and expects one MD5 result each
 * time. It then runs the command-line entry point with standard output redirected into a buffer.
 * The second test splits a BCrypt hash into cost, salt and hash part and joins them back, and the
 * third strips and compares hash types and checks that password hashes depend on the salt.
 */
package com.dravanix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HashUtilTest {

    /**
     * The typed MD5 that every check in this class expects for the three UTF-8 bytes of "abc".
     */
    private static final String MD5_OF_ABC = "{MD5}900150983cd24fb0d6963f7d28e17f72";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void typedDigestsOfStringsBytesStreamsAndFilesAgreeAndMainPrintsTheMd5() throws Exception {
        byte[] abc = "abc".getBytes("UTF-8");
        File file = tmp.newFile();
        FileUtils.writeByteArrayToFile(file, abc);
        assertEquals(MD5_OF_ABC, HashUtil.createMD5("abc"));
        assertEquals(MD5_OF_ABC, HashUtil.createMD5(abc));
        assertEquals(MD5_OF_ABC, HashUtil.createMD5(new ByteArrayInputStream(abc)));
        assertEquals(MD5_OF_ABC, HashUtil.createMD5(file));
        // Hashing by algorithm constant must give the same typed text as the named SHA-512 helper.
        assertEquals(HashUtil.createSHA512("abc"), HashUtil.createHash(abc, HashUtil.SHA_512));
        // Offset 2 and length 3 select only the bytes "234" of "0123456789", so the result must
        // equal the MD5 of "234".
        assertEquals(HashUtil.createMD5("234"), HashUtil.createHash("0123456789".getBytes("UTF-8"), 2, 3, HashUtil.MD5));

        // System.out is swapped for a buffer so that what main prints can be read back. The
        // finally block restores the console even if main throws, so later output is not lost into
        // the buffer.
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            HashUtil.main(new String[] { "createMD5", "abc" });
        } finally {
            System.setOut(console);
        }
        // trim drops any line ending printed around the hash.
        assertEquals(MD5_OF_ABC, printed.toString("UTF-8").trim());
    }

    @Test
    public void bcryptHashVerifiesOnlyItsPasswordAndSplitsIntoCostSaltAndHashPart() {
        String salt = HashUtil.generateBCryptSalt();
        // The hash is built on a fresh random salt. Because it starts with that whole salt, salt
        // plus the extracted hash part must rebuild it.
        String hash = HashUtil.createBCryptHash("secret", salt);
        assertTrue(HashUtil.isBCryptSalt(salt));
        assertTrue(HashUtil.isBCryptHash(hash));
        assertTrue(HashUtil.verifyBCryptHash("secret", hash));
        // Only the case of one letter differs, so verification must be case-sensitive.
        assertFalse(HashUtil.verifyBCryptHash("Secret", hash));

        assertEquals(HashUtil.BCRYPT_COST_PARAMETER, HashUtil.extractCostParameterFromBCryptHash(hash));
        // The cost-and-salt prefix equals the salt passed in, and the bare salt value is the tail
        // of that prefix.
        assertEquals(salt, HashUtil.extractCostAndSaltFromBCryptHash(hash));
        assertTrue(salt.endsWith(HashUtil.extractActualSaltValueFromBCryptHash(hash)));
        String hashPart = HashUtil.extractActualHashValueFromBCryptHash(hash);
        assertTrue(HashUtil.isBCryptHashPart(hashPart));
        assertEquals(hash, salt + hashPart);

        // a salt fixed by a unique string (e.g. the e-mail address) is reproducible
        assertEquals(HashUtil.generateBCryptSaltFixed("a@example.org"), HashUtil.generateBCryptSaltFixed("a@example.org"));
        assertFalse(HashUtil.generateBCryptSaltFixed("a@example.org").equals(HashUtil.generateBCryptSaltFixed("b@example.org")));
    }

    @Test
    public void typedHashesCompareWithoutTheirTypeAndPasswordHashesDependOnTheSalt() {
        String untyped = HashUtil.removeHashType(MD5_OF_ABC);
        assertEquals("MD5", HashUtil.getHashType(MD5_OF_ABC));
        // The comparison ignores the type prefix, so the typed and untyped forms of one digest
        // match, while a different input does not.
        assertTrue(HashUtil.isHashSame(MD5_OF_ABC, untyped));
        assertFalse(HashUtil.isHashSame(MD5_OF_ABC, HashUtil.createMD5("abd")));
        try {
            // A hash that already carries a type must not get a second one.
            HashUtil.addHashType(MD5_OF_ABC, "MD5");
            fail("typed twice");
        } catch (IllegalArgumentException expected) {
        }

        String hashed = HashUtil.hashPassword("secret", "salt1");
        assertEquals(hashed, HashUtil.hashPassword("secret", "salt1"));
        assertFalse(hashed.equals(HashUtil.hashPassword("secret", "salt2")));
        // Password hashes carry no type prefix and are 128 characters long. The same password and
        // salt always give the same value.
        assertFalse(HashUtil.isTypedHash(hashed));
        assertEquals(128, hashed.length());
    }
}
