/*
 * Wraps and unwraps AES keys with RSA, and builds the key-store entry that holds an RSA key pair.
 * encryptString encrypts a key's encoded bytes under a public key and returns hex. decryptString
 * reverses this with the matching private key and rebuilds an AES key. createKeyStoreEntry pairs
 * the private key with a self-signed certificate from generateCertificate. The two cipher methods
 * log any failure and return null instead of throwing.
 */
package com.dravanix.client.android.sdk.crypto;

import android.util.Log;

import com.dravanix.client.android.sdk.AndroidClientContext;
import com.dravanix.util.CryptoUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Calendar;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.util.encoders.Hex;
import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.asn1.x509.SubjectPublicKeyInfo;
import org.spongycastle.cert.X509CertificateHolder;
import org.spongycastle.cert.X509v3CertificateBuilder;
import org.spongycastle.cert.jcajce.JcaX509CertificateConverter;
import org.spongycastle.operator.ContentSigner;
import org.spongycastle.operator.OperatorCreationException;
import org.spongycastle.operator.jcajce.JcaContentSignerBuilder;

public class AndroidRSAUtil {

	/**
	 * Log tag used by every error log call in this class.
	 */
	private static final String TAG = AndroidClientContext.getTag(AndroidRSAUtil.class);
	/**
	 * PKCS#1 v1.5 padding limits the plaintext to the modulus length minus 11 bytes, e.g. 245
	 * bytes for a 2048-bit key, which is well above a 16- or 32-byte AES key.
	 */
	private static final String RSA_ENCRYPTION_ALGORITHM = "RSA/ECB/PKCS1Padding";
	private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";
	
	/**
	 * The class has only static methods, and this private constructor keeps it from being
	 * instantiated.
	 */
	private AndroidRSAUtil()
	{
		
	}
	
	/**
	 * Returns the hex form of the RSA ciphertext of aesKey's encoded bytes, or null after logging
	 * if any step throws. For a 2048-bit key the ciphertext is 256 bytes, so the result is 512 hex
	 * characters.
	 */
	public static String encryptString(final PublicKey pubK, Key aesKey)
	{
		String encryptedString = null;
		try
		{
			final Cipher cipher = Cipher.getInstance(RSA_ENCRYPTION_ALGORITHM);
			cipher.init(Cipher.ENCRYPT_MODE, pubK);
			final ByteArrayOutputStream out = new ByteArrayOutputStream();
			final CipherOutputStream cipherOut = new CipherOutputStream(out, cipher);
			cipherOut.write(aesKey.getEncoded());
			// Closing runs the cipher's final step, and an RSA cipher emits its block only then,
			// so out would stay empty without this call.
			cipherOut.close();
			byte[] bytes = out.toByteArray();
			encryptedString = Hex.toHexString(bytes);
		}
		catch (Exception e)
		{
			Log.e(TAG, "Error encrypting value", e);
		}
		return encryptedString;
	}
	
	/**
	 * Takes hex as produced by encryptString and returns an AES SecretKeySpec over the decrypted
	 * bytes, or null after logging if hex decoding, decryption or key creation throws.
	 */
	public static Key decryptString(final PrivateKey privK, final String encryptedAesKey)
	{
		Key key = null;
		try
		{
			final Cipher cipher = Cipher.getInstance(RSA_ENCRYPTION_ALGORITHM);
			cipher.init(Cipher.DECRYPT_MODE, privK);
			final CipherInputStream inputStream = new CipherInputStream(new ByteArrayInputStream(Hex.decode(encryptedAesKey)), cipher);

			ArrayList<Byte> values = new ArrayList<Byte>();
			int nextByte;
			// Reads the plaintext one byte at a time until the stream signals its end with -1,
			// then copies the bytes into an array of exactly that length.
			while ((nextByte = inputStream.read()) != -1)
			{
				values.add((byte) nextByte);
			}
	
			byte[] bytes = new byte[values.size()];
			for (int i = 0; i < bytes.length; i++)
			{
				bytes[i] = values.get(i);
			}
			// An empty plaintext makes SecretKeySpec throw, and the catch turns that into a null
			// result.
			key = new SecretKeySpec(bytes, "AES");
		}
		catch (Exception e)
		{
			Log.e(TAG, "Error decrypting value", e);
		}
		
		return key;
	}
	
	/**
	 * Returns an entry holding the pair's private key and a one-element chain with its self-signed
	 * certificate, since KeyStore.PrivateKeyEntry rejects an empty chain. An IllegalStateException
	 * from certificate generation reaches the caller.
	 */
	public static KeyStore.PrivateKeyEntry createKeyStoreEntry(final KeyPair keyPair)
	{
		final X509Certificate[] certificateChain = new X509Certificate[1];
		certificateChain[0] = generateCertificate(keyPair);
		KeyStore.PrivateKeyEntry keyStorePrivateKeyEntry = new KeyStore.PrivateKeyEntry(keyPair.getPrivate(), certificateChain);
		return keyStorePrivateKeyEntry;
	}
	
	/**
	 * Builds an X.509 v3 certificate signed by the pair's own private key. It has serial 1, the
	 * same name as issuer and subject, and is valid from now for one calendar year. Throws an
	 * IllegalStateException carrying the cause if signing or conversion fails.
	 */
	@SuppressWarnings("deprecation")
	private static X509Certificate generateCertificate(final KeyPair keyPair)
	{
		X509Certificate certificate = null;
		try
		{
			// The signer uses the pair's private key, so that key must work with SHA1withRSA under
			// the provider named by CryptoUtil.
			final ContentSigner sign = new JcaContentSignerBuilder(SIGNATURE_ALGORITHM).setProvider(CryptoUtil.getSecurityProviderName()).build(keyPair.getPrivate());
			final byte[] publicKeyEncoded = keyPair.getPublic().getEncoded();
			// Parses the public key's encoded form as the certificate's subject public key info.
			final SubjectPublicKeyInfo subjectPublicKeyInfo = SubjectPublicKeyInfo.getInstance(publicKeyEncoded);
			final Calendar startDate = Calendar.getInstance();
			final Calendar expiryDate = Calendar.getInstance();
			expiryDate.add(Calendar.YEAR, 1);
			final X500Name issuer = new X500Name("CN=");
			final BigInteger serialNumber = BigInteger.ONE;
			final X509v3CertificateBuilder x509v3CertificateBuilder = new X509v3CertificateBuilder(issuer, serialNumber, startDate.getTime(), expiryDate.getTime(), new X500Name("CN="), subjectPublicKeyInfo);			
			final X509CertificateHolder certificateHolder = x509v3CertificateBuilder.build(sign);
			final JcaX509CertificateConverter jcaCertificateConverter = new JcaX509CertificateConverter();
			// Converts the built holder into a java.security.cert.X509Certificate, using the same
			// provider as the signer.
			certificate = jcaCertificateConverter.setProvider(CryptoUtil.getSecurityProviderName()).getCertificate(certificateHolder);
		}
		catch (OperatorCreationException | CertificateException e)
		{
			// Only these two checked exceptions are wrapped here; a runtime exception from the
			// builders reaches the caller unchanged.
			Log.e(TAG, "Error generating certificate for keypair", e);
			throw new IllegalStateException("Error generating certificate for keypair", e);
		}
		return certificate;
	}
}
