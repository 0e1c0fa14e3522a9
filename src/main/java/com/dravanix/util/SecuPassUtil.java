/*
 * Protects PEM-encoded private keys with an AES key derived from a passphrase and salt. The
 * passphrase and salt go through a BCrypt hash, whose hash part and embedded salt feed HKDF-SHA256
 * to produce a 32-byte AES key. Encryption AES-encrypts the UTF-8 PEM text, hex-encodes it and
 * prepends the "{SecuPass_v3}" tag. Decryption checks and strips that tag, hex-decodes, decrypts
 * with a key re-derived the same way, and rebuilds the UTF-8 text. Key pair helpers serialize an
 * RSA pair to PEM and store the public key, the encrypted private key and the salt together in a
 * KeyPairDTO.
 */
package com.dravanix.util;

import com.dravanix.dto.KeyPairDTO;

import java.io.UnsupportedEncodingException;
import java.security.Key;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.generators.HKDFBytesGenerator;
import org.bouncycastle.crypto.params.HKDFParameters;

public class SecuPassUtil {

	public static final String DEFAULT_ENCODING_CHARSET = "UTF-8";

	/**
	 * Opening part of every version tag; the full tag is built by appending a version suffix.
	 */
	public static final String SECUPASS_VERSION_PREFIX = "{SecuPass";

	/**
	 * The complete tag "{SecuPass_v3}" is 13 characters, and it is the only version the parsing
	 * methods below accept.
	 */
	public static final String SECUPASS_VERSION_3 = SECUPASS_VERSION_PREFIX + "_v3}";

	public static final String LATEST_SECUPASS_VERSION = SECUPASS_VERSION_3;

	private SecuPassUtil() {
		// empty because of utils
	}

	/**
	 * Rejects null or empty input for all three arguments, then always encrypts with version 3.
	 * The result has the form "{SecuPass_v3}" followed by the hex ciphertext.
	 */
	public static String encryptPEMFormattedPrivateKeyWithSecuPass(String plaintextPrivateKey, String secuPassKey, String salt) throws NoSuchAlgorithmException, InvalidKeySpecException, UnsupportedEncodingException {
		Assert.notNullOrEmpty(plaintextPrivateKey, "Private key must not be null or empty!");
		Assert.notNullOrEmpty(secuPassKey, "SecuPass key must not be null or empty!");
		Assert.notNullOrEmpty(salt, "Salt key must not be null or empty!");
		return encryptPEMFormattedPrivateKeyWithSecuPassVersionThree(plaintextPrivateKey, secuPassKey, salt);
	}

	private static String encryptPEMFormattedPrivateKeyWithSecuPassVersionThree(String plaintextPrivateKey, String secuPassKey, String salt) throws NoSuchAlgorithmException, InvalidKeySpecException, UnsupportedEncodingException {
		Key securityKey = createSecuPassAESKeyFromSecuPassKeyWithBCrypt(secuPassKey, salt);
		// The PEM text is encrypted as UTF-8 bytes, which matches the charset used when
		// decrypting.
		byte[] encryptedKey = CryptoUtil.getInstance().encryptWithAES(securityKey, plaintextPrivateKey.getBytes(DEFAULT_ENCODING_CHARSET));
		return SECUPASS_VERSION_3 + CryptoUtil.getInstance().encodeToHex(encryptedKey);
	}

	/**
	 * Unlike encryption, this method does not check the salt. Any input that does not start with
	 * the v3 tag yields an empty version and ends in the IllegalArgumentException.
	 */
	public static String decryptPrivateKeyWithSecuPassAndConvertToPEMFormat(String encryptedPrivateKey, String secuPassKey, String secuPassGenerationSalt) throws NoSuchAlgorithmException, InvalidKeySpecException, UnsupportedEncodingException {
		Assert.notNullOrEmpty(encryptedPrivateKey, "Encrypted private key must not be null or empty!");
		Assert.notNullOrEmpty(secuPassKey, "SecuPass key must not be null or empty!");

		String secuPassVersion = extractVersionFromEncryptedPrivateKey(encryptedPrivateKey);
		String decryptedPrivateKey = "";
		if (StringUtil.equals(SECUPASS_VERSION_3, secuPassVersion)) {
			Key secretKey = createSecuPassAESKeyFromSecuPassKeyWithBCrypt(secuPassKey, secuPassGenerationSalt);
			decryptedPrivateKey = decryptPrivateKeyWithSecuPassAndConvertToPEMFormat(encryptedPrivateKey, secretKey);
		} else {
			throw new IllegalArgumentException("SecuPass version " + secuPassVersion + " not supported by this implementation!");
		}
		return decryptedPrivateKey;
	}

	/**
	 * Takes an already derived key, such as one from createKeyFromPlaintextSecuPassKey, so the
	 * BCrypt and HKDF derivation is skipped. The input must still carry the v3 tag, which is
	 * stripped before hex decoding.
	 */
	public static String decryptPrivateKeyWithSecuPassAndConvertToPEMFormat(String encryptedPrivateKey, Key securityKey) throws NoSuchAlgorithmException, InvalidKeySpecException, UnsupportedEncodingException {
		Assert.notNullOrEmpty(encryptedPrivateKey, "Encrypted private key must not be null or empty!");
		Assert.notNull(securityKey, "SecuPass key must not be null or empty!");
		String hexEncodedPrivateKey = extractPrivateKeyFromEncryptedPrivateKey(encryptedPrivateKey);
		CryptoUtil cryptoUtil = CryptoUtil.getInstance();
		byte[] decryptedKey = cryptoUtil.decryptWithAES(securityKey, cryptoUtil.decodeFromHex(hexEncodedPrivateKey));
		return new String(decryptedKey, DEFAULT_ENCODING_CHARSET);
	}

	/**
	 * Returns the hex payload after the tag, for example "{SecuPass_v3}ab12" gives "ab12". Returns
	 * null when the input is empty or untagged.
	 */
	protected static String extractPrivateKeyFromEncryptedPrivateKey(String encryptedPrivateKey) {
		String extractedPrivateKey = null;
		if (StringUtil.isNotEmpty(encryptedPrivateKey) && encryptedPrivateKey.startsWith(SECUPASS_VERSION_3)) {
			extractedPrivateKey = StringUtil.removePrefix(SECUPASS_VERSION_3, encryptedPrivateKey);
		}
		return extractedPrivateKey;
	}

	/**
	 * Returns SECUPASS_VERSION_3 for tagged input, otherwise an empty string, which callers treat
	 * as unsupported.
	 */
	private static String extractVersionFromEncryptedPrivateKey(String encryptedPrivateKey) {
		String version = "";
		if (StringUtil.isNotEmpty(encryptedPrivateKey) && encryptedPrivateKey.startsWith(SECUPASS_VERSION_3)) {
			version = SECUPASS_VERSION_3;
		}
		return version;
	}

	/**
	 * Fixes the version to 3, so the version-dispatch overload never reaches its exception branch
	 * from here.
	 */
	public static Key createKeyFromPlaintextSecuPassKey(String secuPassKey, String salt) throws NoSuchAlgorithmException, InvalidKeySpecException, UnsupportedEncodingException {
		return createKeyFromPlaintextSecuPassKey(secuPassKey, SECUPASS_VERSION_3, salt);
	}

	private static Key createKeyFromPlaintextSecuPassKey(String secuPassKey, String secuPassVersion, String salt) throws NoSuchAlgorithmException, InvalidKeySpecException, UnsupportedEncodingException {
		Assert.notNullOrEmpty(secuPassKey, "SecuPass key must not be null or empty!");

		Key secretKey = null;
		if (SECUPASS_VERSION_3.equals(secuPassVersion)) {
			Assert.notNullOrEmpty(salt, "Salt must not be null for SecuPass version 2");
			secretKey = createSecuPassAESKeyFromSecuPassKeyWithBCrypt(secuPassKey, salt);
		} else {
			throw new IllegalArgumentException("SecuPass version " + secuPassVersion + " not supported by this util!");
		}
		return secretKey;
	}

	/**
	 * Decryption re-derives this key from the passphrase and salt. Because of that, the salt
	 * stored in KeyPairDTO is required to read the private key back.
	 */
	public static Key createSecuPassAESKeyFromSecuPassKeyWithBCrypt(String secuPassKey, String salt) {
		String bcryptHash = HashUtil.createBCryptHash(secuPassKey, salt);
		String unsaltedHashValue = HashUtil.extractActualHashValueFromBCryptHash(bcryptHash);
		String actualSalt = HashUtil.extractActualSaltValueFromBCryptHash(bcryptHash);
		// Requesting 32 bytes gives a 256-bit AES key.
		byte[] bytes = expandWithHKDF(unsaltedHashValue, actualSalt, 32);
		return createAESKeyFromBytes(bytes);
	}

	/**
	 * Fills exactly lengthInBytes bytes from a generator seeded with the BCrypt-derived material.
	 */
	private static byte[] expandWithHKDF(String unsaltedHashValue, String actualSalt, int lengthInBytes) {
		byte[] bytes;
		HKDFParameters hkdfParameters = createHKDFParameters(unsaltedHashValue, actualSalt);

		HKDFBytesGenerator hkdfBytesGenerator = createSHA256HKDFBytesGenerator(hkdfParameters);
		bytes = new byte[lengthInBytes];
		hkdfBytesGenerator.generateBytes(bytes, 0, bytes.length);

		return bytes;
	}

	/**
	 * Uses the BCrypt hash part as the input keying material and the BCrypt salt as the HKDF salt.
	 * The info value is null, so no context string is bound into the output.
	 */
	private static HKDFParameters createHKDFParameters(String unsaltedHashValue, String actualSalt) {
		byte[] ikm;
		byte[] salt;
		try {
			salt = actualSalt.getBytes(DEFAULT_ENCODING_CHARSET);
			ikm = unsaltedHashValue.getBytes(DEFAULT_ENCODING_CHARSET);
		} catch (UnsupportedEncodingException e) {
			// Rethrows the checked encoding exception unchecked, so the derivation methods declare
			// no exception.
			throw new RuntimeException(e);
		}
		byte[] info = null;
		return new HKDFParameters(ikm, salt, info);
	}

	private static HKDFBytesGenerator createSHA256HKDFBytesGenerator(HKDFParameters hkdfParameters) {
		HKDFBytesGenerator hkdfBytesGenerator = new HKDFBytesGenerator(new SHA256Digest());
		hkdfBytesGenerator.init(hkdfParameters);
		return hkdfBytesGenerator;
	}

	/**
	 * The bytes are used directly as the AES key material, with no further processing.
	 */
	private static Key createAESKeyFromBytes(byte[] bytes) {
		return new SecretKeySpec(bytes, "AES");
	}

	/**
	 * Creates a fresh RSA pair whose size is taken from CryptoUtil.BIT_4096. The private key is
	 * stored only in encrypted form in the DTO.
	 */
	public static KeyPairDTO generateKeyPairDTO(String secuPassKey, String secuPassGenerationSalt) throws NoSuchAlgorithmException, InvalidKeySpecException, UnsupportedEncodingException {
		KeyPair keyPair = CryptoUtil.getInstance().generateRandomRSAKeyPair(CryptoUtil.BIT_4096);
		return assembleKeyPairDTO(keyPair, secuPassKey, secuPassGenerationSalt);
	}

	protected static KeyPairDTO assembleKeyPairDTO(KeyPair keyPair, String secuPassKey, String secuPassGenerationSalt) throws NoSuchAlgorithmException, InvalidKeySpecException, UnsupportedEncodingException {
		String publicKeyPEM = CryptoUtil.getInstance().serializePublicKeyToPEM(keyPair.getPublic());
		String privateKeyPEM = CryptoUtil.getInstance().serializePrivateKeyToPEM(keyPair.getPrivate());
		return assembleKeyPairDTO(publicKeyPEM, privateKeyPEM, secuPassKey, secuPassGenerationSalt);
	}

	/**
	 * Stores the salt next to the encrypted key, because decryption needs the same salt to
	 * re-derive the AES key.
	 */
	public static KeyPairDTO assembleKeyPairDTO(String publicKeyPEM, String privateKeyPEM, String secuPassKey, String secuPassGenerationSalt) throws NoSuchAlgorithmException, InvalidKeySpecException, UnsupportedEncodingException {
		String encryptedPrivateKey = encryptPEMFormattedPrivateKeyWithSecuPass(privateKeyPEM, secuPassKey, secuPassGenerationSalt);

		KeyPairDTO keyPairDTO = new KeyPairDTO();
		keyPairDTO.setPublicKey(publicKeyPEM);
		keyPairDTO.setEncryptedPrivateKey(encryptedPrivateKey);
		keyPairDTO.setSecuPassGenerationSalt(secuPassGenerationSalt);
		return keyPairDTO;
	}

	/**
	 * Produces the SHA-512 hash of the public key string through HashUtil.
	 */
	public static String generatePublicKeyHash(String publicKey) {
		return HashUtil.createSHA512(publicKey);
	}

}
