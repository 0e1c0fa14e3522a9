package com.dravanix.util;

import com.dravanix.content.FileContent;
import com.dravanix.content.IContent;
import com.dravanix.crypto.DefaultCryptoFactory;
import com.dravanix.crypto.ISecureRandomFactory;
import com.dravanix.crypto.SunProviderSecureRandomCryptoFactory;
import com.dravanix.crypto.cms.SecretKeyDecryptiongJceTransRecipient;
import com.dravanix.crypto.rsa.DefaultRSAEngine;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.util.logging.Logger;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.Hex;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.cms.KeyTransRecipientInfo;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.pkcs.RSAESOAEPparams;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cms.CMSAlgorithm;
import org.bouncycastle.cms.RecipientInfoGenerator;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientInfoGenerator;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.PEMException;
import org.bouncycastle.openssl.PEMKeyPair;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.operator.jcajce.JceGenericKey;

/**
 * This class holds several helper methods to work with cryptographic related things.
 */
public class CryptoUtil {
    /**
     * The key size for 1024 bits.
     */
    public static final int BIT_1024 = 1024;

    /**
     * The key size for 2048 bits.
     */
    public static final int BIT_2048 = 2048;

    /**
     * The key size for 4096 bits.
     */
    public static final int BIT_4096 = 4096;

    /**
     * The key size for 128 bits.
     */
    public static final int BIT_128 = 128;

    /**
     * The key size for 256 bits.
     */
    public static final int BIT_256 = 256;

    /**
     * Offset of an AES segment.
     */
    private static final int SEGMENT_SIZE_OFFSET = 16;

    /**
     * The algorithm name for an RSA key pair.
     */
    public static final String TYPE_RSA = "RSA";

    /**
     * The algorithm name for an AES key.
     */
    public static final String TYPE_AES = "AES";

    /**
     * The algorithm name for a DES key.
     */
    public static final String TYPE_DES = "DES";

    private static Logger log = Logger.getLogger(CryptoUtil.class.getName());

    /**
     * The algorithm identifier for the RSA/OAEP hashing function.
     */
    private static final ASN1ObjectIdentifier OAEP_HASHING_ALGORITHM = CMSAlgorithm.SHA512;

    /**
     * The hash function used during the OAEP padding.
     */
    public static final AlgorithmIdentifier RSA_OAEP_HASH_ALGORITHM_IDENTIFIER = new AlgorithmIdentifier(
        OAEP_HASHING_ALGORITHM,
        DERNull.INSTANCE
    );

    /**
     * The identifier for the used mask generation function used during the OAEP padding.
     */
    public static final AlgorithmIdentifier RSA_OAEP_MASK_GEN_FUNCTION = new AlgorithmIdentifier(
        PKCSObjectIdentifiers.id_mgf1,
        RSA_OAEP_HASH_ALGORITHM_IDENTIFIER
    );

    static {
        // This runs during class initialization, before the provider name and the singleton
        // further down are set up. Every later lookup by provider name can therefore rely on the
        // BouncyCastle provider being installed.
        registerBouncyCastle();
    }

    /**
     * "BC" is the name BouncyCastleProvider registers under. The field is static, so
     * registerProvider changes the provider for every caller of every method that looks one up by
     * this name.
     */
    private static String securityProviderName = "BC";

    public static String getSecurityProviderName() {
        return securityProviderName;
    }

    /**
     * Registers the BouncyCastle security provider.
     */
    public static void registerBouncyCastle() {
        registerSecurityProvider(new BouncyCastleProvider());
    }

    /**
     * Tries to register the given provider.
     * If a provider with the same name has already been registered, nothing is done.
     *
     * @param provider A provider to register.
     *
     * @see Security#getProvider(String)
     * @see Security#addProvider(Provider)
     */
    protected static void registerSecurityProvider( final Provider provider ) {
        // A provider is skipped when one with the same name is already installed, so registering
        // twice is harmless. The instance already installed under that name stays in effect.
        // Lookups here always name the provider, so its position in the preference order does not
        // matter to them.
        if(Security.getProvider(provider.getName()) == null) {
            Security.addProvider(provider);

            log.info("Added new " + provider.getName() + " provider.");
        }
    }

    private JcaPEMKeyConverter keyConverter;

    private DefaultCryptoFactory cryptoFactory;

    private ISecureRandomFactory secureRandomFactory;

    /**
     * Private constructor to init the frequently used components.
     */
    private CryptoUtil() {
        init();
    }

    /**
     * Initializes the frequently used components.
     */
    private void init() {
        keyConverter = new JcaPEMKeyConverter();
        cryptoFactory = new DefaultCryptoFactory();
        secureRandomFactory = new SunProviderSecureRandomCryptoFactory();
    }

    /**
     * This is created eagerly at class load, after the static block above, so init() runs with
     * BouncyCastle already registered.
     */
    private static final CryptoUtil CRYPTOUTIL_INSTANCE = new CryptoUtil();

    /**
     * Gets the singleton instance of the crypto util.
     *
     * @return The singleton cryptographic utility instance.
     */
    public static synchronized CryptoUtil getInstance() {
        return CRYPTOUTIL_INSTANCE;
    }

    /**
     * Change the crypto backend used by this utility.
     * WARNING: This must be an installed and tested crypto backend, which provides strong algorithms!
     *
     * @param provider Crypto backend.
     */
    public static synchronized void registerProvider(Provider provider) {
        // The name is switched even when a provider of that name is already installed. In that
        // case the existing installation answers the lookups, not the object passed in.
        securityProviderName = provider.getName();
        registerSecurityProvider(provider);
    }

    /**
     * Generates a random AES key.
     */
    public SecretKey generateRandomAESKey( int bitSize ) {
        try {
            KeyGenerator keyGenerator = KeyGenerator.getInstance(TYPE_AES, securityProviderName);
            // The bit size has to be one the provider's AES accepts (128, 192 or 256). Any other
            // value makes init throw InvalidParameterException, which is not caught here.
            keyGenerator.init(bitSize, createSecureRandom());
            return keyGenerator.generateKey();
        } catch(NoSuchAlgorithmException | NoSuchProviderException e) {
            throw new RuntimeException("Could not generate random AES key!", e);
        }
    }

    /**
     * Factory method for a new instance of the {@link SecureRandom} class.
     *
     * @return A new {@link SecureRandom} instance created by {@link #secureRandomFactory}.
     */
    public SecureRandom createSecureRandom() {
        SecureRandom result = secureRandomFactory.createSecureRandom();
        // Drawing one throwaway byte makes the new instance seed itself before it is handed out.
        result.nextBytes(new byte[1]);
        return result;
    }

    /**
     * Generates a random RSA key pair with the given bit size.
     */
    public KeyPair generateRandomRSAKeyPair( int bitSize ) {
        return createRSAKeyPairGenerator(bitSize).generateKeyPair();
    }

    /**
     * Creates a generator for RSA key pairs with the given bit length.
     * Note if you're using key pair generator with {@link #securityProviderName} to create randomness, you should inject a {@link SecureRandom} before you call {@link KeyPairGenerator#generateKeyPair()}!
     *
     * @param keySize bit length of keys generated
     *
     * @return a generator for RSA key pairs
     *
     * @see KeyPairGenerator#initialize(int)
     */
    public KeyPairGenerator createRSAKeyPairGenerator( int keySize ) {
        try {
            KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance(TYPE_RSA, securityProviderName);
            // No SecureRandom is passed, so the generator uses its own default randomness source,
            // not createSecureRandom. An unsupported size throws InvalidParameterException, which
            // is not wrapped.
            keyPairGenerator.initialize(keySize);
            return keyPairGenerator;
        } catch(NoSuchAlgorithmException | NoSuchProviderException e) {
            throw new RuntimeException("Could not create key generator using algorithm [" + TYPE_RSA + "-" + keySize + "]!", e);
        }
    }

    public String encodeToBase64( final byte[] toEncode ) {
        // Base64 output is plain ASCII, so the platform default charset used by new String does
        // not change the result.
        return new String(Base64.encodeBase64(toEncode));
    }
    public byte[] decodeFromBase64( final String encoded ) {
        return Base64.decodeBase64(encoded.getBytes());
    }

    public String encodeToHex( final byte[] toEncode ) {
        return new String(Hex.encodeHex(toEncode));
    }
    public byte[] decodeFromHex( final String encoded ) {
        Assert.notNull(encoded, "Encoded string may not be null or empty!");
        try {
            // An odd-length string or a non-hex character throws a DecoderException, which is
            // rethrown unchecked with the input in the message. Inside the legacy branch of
            // decryptAccessKey this exception escapes as it is.
            return Hex.decodeHex(encoded.toCharArray());
        } catch(DecoderException e) {
            throw new RuntimeException("Could not Hex decode string [" + encoded + "]!");
        }
    }

    /**
     * Serializes a given public key to a PEM encoded string representation.
     *
     * @param key The public key which should be serialized to a PEM string.
     *
     * @return The input public key as a PEM string.
     */
    public String serializePublicKeyToPEM( final PublicKey key ) {
        try {
            StringWriter writer = new StringWriter();
            JcaPEMWriter pemWriter = new JcaPEMWriter(writer);
            pemWriter.writeObject(key);
            // JcaPEMWriter buffers its output; closing it flushes the PEM text into the
            // StringWriter. The buffer must therefore be read only after close.
            pemWriter.close();
            return writer.getBuffer().toString();
        } catch(IOException e) {
            throw new RuntimeException("Could not serialize public key [" + key + "] to PEM string!", e);
        }
    }

    /**
     * De-serializes a given string to a public key.
     *
     * @param key A PEM encoded (SubjectPublicKeyInfo) string to be de-serialized to a public key.
     *
     * @return The input PEM string as a public key.
     */
    public PublicKey deserializePublicKeyFromPEM( final String key ) {
        try {
            PEMParser pemParser = new PEMParser(new StringReader(key));
            PublicKey result = retrievePublicKeyFromPEMParser(pemParser);
            pemParser.close();
            return result;
        } catch(IOException e) {
            throw new RuntimeException("Could not de-serialize PEM string [" + key + "] to public key!", e);
        }
    }

    /**
     * Retrieves a public key from the provided PEM parser.
     *
     * @param pemParser The parser to read a public key.
     *
     * @return The public key read from the parser or <code>null</code> if no public key could be retrieved.
     *
     * @throws IOException if the parsing of the object fails.
     */
    private PublicKey retrievePublicKeyFromPEMParser( PEMParser pemParser ) throws IOException{
        SubjectPublicKeyInfo keyInfo = null;
        Object object = pemParser.readObject();
        // Only a SubjectPublicKeyInfo block is taken; any other PEM object type leaves keyInfo
        // null.
        if(SubjectPublicKeyInfo.class.isAssignableFrom(object.getClass())) {
            keyInfo = (SubjectPublicKeyInfo)object;
        }
        return keyConverter.getPublicKey(keyInfo);
    }

    /**
     * De-serializes a given string to a private key.
     *
     * @param key A PEM encoded (PrivateKeyInfo) string to be de-serialized to a private key.
     *
     * @return The input PEM string as a private key.
     */
    public PrivateKey deserializePrivateKeyFromPEM( final String key ) {
        try {
            PEMParser pemParser = new PEMParser(new StringReader(key));
            PrivateKey result = retrievePrivateKeyFromPEMParser(pemParser);
            pemParser.close();
            return result ;
        } catch(IOException e) {
            throw new RuntimeException("Could not de-serialize PEM string to private key!", e);
        }
    }

    /**
     * Retrieves a private key from the provided private key PEM parser.
     *
     * @param pemParser The parser to read the private key with.
     *
     * @return The private key or <code>null</code> if no private key has been read.
     *
     * @throws IOException Thrown if the parsing fails.
     */
    private PrivateKey retrievePrivateKeyFromPEMParser( PEMParser pemParser ) throws IOException {
        PrivateKeyInfo keyInfo = null;
        Object object = pemParser.readObject();
        // PKCS#8 blocks parse as PrivateKeyInfo, while traditional key-pair blocks parse as
        // PEMKeyPair. Both are accepted, and any other object type leaves keyInfo null.
        if(PrivateKeyInfo.class.isAssignableFrom(object.getClass())) {
            keyInfo = (PrivateKeyInfo)object;
        } else if(PEMKeyPair.class.isAssignableFrom(object.getClass())) {
            keyInfo = ((PEMKeyPair)object).getPrivateKeyInfo();
        }
        return keyConverter.getPrivateKey(keyInfo);
    }

    /**
     * Serializes a given private key to a PEM encoded string representation.
     *
     * @param key The private key which should be serialized to a PEM string.
     *
     * @return The input private key as a PEM string.
     */
    public String serializePrivateKeyToPEM( final PrivateKey key ) {
        try {
            StringWriter writer = new StringWriter();
            JcaPEMWriter pemWriter = new JcaPEMWriter(writer);
            pemWriter.writeObject(key);
            pemWriter.close();
            return writer.getBuffer().toString();
        } catch(IOException e) {
            throw new RuntimeException("Could not serialize private key [" + key + "] to PEM string!", e);
        }
    }

    /**
     * Decrypts a given AES key using the private key to get the clear AES key.
     *
     * @param encryptedAESKey       The AES key to be decrypted (Base64 CMS or legacy hex encoded).
     * @param privateKeyPEMEncoded  The private key to decrypt the AES key (PEM encoded).
     *
     * @return The clear AES key.
     */
    public Key decryptAccessKey( final String encryptedAESKey, final String privateKeyPEMEncoded ) {
        // The PEM is parsed first, so a malformed private key fails before any decryption is
        // attempted.
        return decryptAccessKey(encryptedAESKey, deserializePrivateKeyFromPEM(privateKeyPEMEncoded));
    }

    /**
     * Decrypts a given AES key using the private key to get the clear in memory access key securing the content.
     *
     * @param encryptedAccessKey The access key securing the content, encrypted using the content owner's public key. The input format is in BASE64 and follows the CMS standard.
     * @param privateKey         The private key to be used in order to decrypt the accesskey.
     *
     * @return The access key in clear text.
     */
    public Key decryptAccessKey( final String encryptedAccessKey, final PrivateKey privateKey ) {
        Key resultKey;
        try {
            // A hex legacy key consists only of Base64 alphabet characters. It therefore
            // Base64-decodes without complaint into bytes that are not valid ASN.1, and the
            // resulting IllegalArgumentException routes it to the legacy branch.
            KeyTransRecipientInfo transRecipientInfo = createKeyTransRecipientInfo(encryptedAccessKey);

            SecretKeyDecryptiongJceTransRecipient recipient = new SecretKeyDecryptiongJceTransRecipient(privateKey);

            // The data algorithm is always AES-256-CBC, whatever was passed when the key was
            // encrypted. Only the key encryption algorithm is read from the input.
            resultKey = recipient.extractSecretKey(
                transRecipientInfo.getKeyEncryptionAlgorithm(),
                getDataEncryptionAlgorithm(),
                transRecipientInfo.getEncryptedKey().getOctets()
            );
        } catch(IllegalArgumentException e) {
            //falling back to cope with the old access key format (not following the CMS standard yet)
            resultKey = decryptLegacyAccessKey(encryptedAccessKey, privateKey);
        } catch(Exception e) {
            // Every other failure is wrapped, with its cause kept.
            throw new RuntimeException("Could not decrypt access key!", e);
        }
        return resultKey;
    }

    /**
     * Factory method to create the {@link KeyTransRecipientInfo} to decrypt the public key which holds the AES key securing some content.
     *
     * @param encryptedAccessKey The access key securing the content, encrypted using the content owner's public key. The input format is in BASE64 and follows the CMS standard.
     *
     * @return  A key transition recipient info build from the given input.
     */
    protected KeyTransRecipientInfo createKeyTransRecipientInfo( final String encryptedAccessKey ) {
        return KeyTransRecipientInfo.getInstance(decodeFromBase64(encryptedAccessKey));
    }

    /**
     * Simple factory method for a data encryption algorithm identifier.
     * This encryption algorithm defines the algorithm to decrypt "real content" with the unencrypted symmetric key contained in the encrypted symmetric key.
     *
     * @return An algorithm identifier for an AES 256 encryption algorithm.
     */
    private AlgorithmIdentifier getDataEncryptionAlgorithm() {
        // The identifier carries no parameters. Both encryptAccessKey and decryptAccessKey take it
        // from here, so changing it changes both sides at once.
        return new AlgorithmIdentifier(NISTObjectIdentifiers.id_aes256_CBC);
    }

    /**
     * Used to fall back to the legacy access key format (hex encoded and RSA encrypted without CMS).
     *
     * @param legacyEncryptedAccessKey The access key securing the content, hex encoded and encrypted with the recipient's public key in the legacy format.
     * @param privateKey               The private key to be used in order to decrypt the access key.
     *
     * @return The access key in clear text.
     */
    private SecretKey decryptLegacyAccessKey( final String legacyEncryptedAccessKey, final PrivateKey privateKey ) {
        byte[] encryptedAESKeyBytes = decodeFromHex(legacyEncryptedAccessKey);

        byte[] aesKey = new DefaultRSAEngine(privateKey).decryptBytes(encryptedAESKeyBytes);

        // The decrypted bytes become the key as they are; their length is not checked here.
        return new SecretKeySpec(aesKey, CryptoUtil.TYPE_AES);
    }

    /**
     * Encrypts a given access key using the public key of the recipient with RSA/OAEP and an AES 256 data encryption algorithm.
     *
     * @param accessKey           The clear in memory access key securing the content.
     * @param recipientsPublicKey The recipient's public key to encrypt the access key with.
     *
     * @return The access key encrypted using the given public key (base64 encoded and following the CMS standard).
     */
    public String encryptAccessKey( final Key accessKey, final PublicKey recipientsPublicKey ) {
        AlgorithmIdentifier keyEncryptionAlg = getAccessKeyEncryptionAlgorithm();
        return encryptAccessKey(accessKey, getDataEncryptionAlgorithm(), recipientsPublicKey, keyEncryptionAlg);
    }

    /**
     * Encrypts a given access key using the public key to get the encrypted key as a base64 string.
     *
     * @param accessKey              The clear in memory access key securing the content.
     * @param recipientsPublicKeyPEM The receipients public key to the access key should be encrypted.
     *
     * @return The access encrypted using the given public key (base64 encoded and following the CMS standard).
     */
    public String encryptAccessKey( final Key accessKey, final String recipientsPublicKeyPEM ) {
        PublicKey publicKey = deserializePublicKeyFromPEM(recipientsPublicKeyPEM);
        return encryptAccessKey(accessKey, publicKey);
    }

    /**
     * Creates a {@link AlgorithmIdentifier} which defines the algorithm which is used to encrypt the access key with the recipients RSA public key.
     * Therefore this key encryption algorithm defines the algorithm used with the {@link PublicKey} which gets passed to {@link #encryptAccessKey(Key, AlgorithmIdentifier, PublicKey, AlgorithmIdentifier)} as opposed to the data encryption {@link AlgorithmIdentifier} passed to the same method which defines the algorithm used to encrypt "real content" with the access key contained in the encrypted access key.
     *
     * @return An algorithm identifier for a RSA/OAEP using SHA-512 as hash and mask generation function.
     */
    protected AlgorithmIdentifier getAccessKeyEncryptionAlgorithm() {
        // This is OAEP with SHA-512 as the hash and MGF1 over SHA-512, using the default (empty)
        // label. OAEP limits the message to k - 2*64 - 2 bytes for a k-byte modulus. A 2048-bit
        // key (256 bytes) allows 126 bytes, enough for a 32-byte AES-256 key. A 1024-bit key (128
        // bytes) allows -2, so BIT_1024 key pairs cannot carry any key this way.
        RSAESOAEPparams oaepParams = new RSAESOAEPparams(
            RSA_OAEP_HASH_ALGORITHM_IDENTIFIER,
            RSA_OAEP_MASK_GEN_FUNCTION,
            RSAESOAEPparams.DEFAULT_P_SOURCE_ALGORITHM
        );

        return new AlgorithmIdentifier(PKCSObjectIdentifiers.id_RSAES_OAEP, oaepParams);
    }

    /**
     * Encrypt the access key secureing the given content using the public key of the designated recipient.
     *
     * @param accessKey The in memory generated access key which must be kept secret during runtime and must not be saved anywhere. Further: this key is the secret securing the contents individuality.
     * @param dataEncryptionAlg The algorithm the access key is used with to encrypt the content.
     * @param recipientsPublicKey The content onwers public key to encrypt the access key.
     * @param keyEncryptoAlg The algorithm to encrypt the access key with using the public key.
     *
     * @return The access key encrypted using the content owners public key. The result format is encoded using a BASE64 string aiming in a CMS conform way.
     */
    public String encryptAccessKey( final Key accessKey, final AlgorithmIdentifier dataEncryptionAlg,
                                    final PublicKey recipientsPublicKey, final AlgorithmIdentifier keyEncryptoAlg ) {

        // decryptAccessKey reads only the key encryption algorithm and the encrypted key, so the
        // recipient identifier written here is never consulted.
        RecipientInfoGenerator recipientInfoGenerator = new JceKeyTransRecipientInfoGenerator( new byte[0], keyEncryptoAlg, recipientsPublicKey).setProvider(securityProviderName);

        JceGenericKey genericKey = new JceGenericKey(dataEncryptionAlg, accessKey );

        try {
            // generate returns a RecipientInfo whose key-transport choice encodes as a bare
            // KeyTransRecipientInfo. That is exactly what createKeyTransRecipientInfo parses back,
            // without a surrounding EnvelopedData.
            return encodeToBase64(recipientInfoGenerator.generate(genericKey).getEncoded());
        } catch (Exception e) {
            throw new RuntimeException( "Failed to encrypt access key.", e );
        }
    }

    /**
     * Encrypts a given AES key using the public key to get the encrypted key as a base64 string.
     *
     * @param clearAESKey           The AES key to be encrypted.
     * @param publicKeyPEMEncoded   The public key to encrypt the AES key with.
     *
     * @return The AES key encrypted using the given public key (base64 encoded).
     */
    public String encryptAccessKey( final SecretKey clearAESKey, final String publicKeyPEMEncoded ) {
        // A SecretKey argument binds to this more specific overload rather than the Key one; both
        // follow the same path.
        PublicKey publicKey = deserializePublicKeyFromPEM(publicKeyPEMEncoded);
        return encryptAccessKey(clearAESKey, publicKey);
    }

    /**
     * Encrypts a given byte array with the provided bytes to encrypt using the provided bytes to encrypt using the provided AES key.
     *
     * @param keyBytes     The AES key to be used for encryption as an array of bytes.
     * @param plainBytes   The bytes which should be encrypted using AES.
     *
     * @return The encrypted bytes.
     */
    public byte[] encryptWithAES( final byte[] keyBytes, final byte[] plainBytes )
    {
        Assert.notNull(keyBytes, "The key must not be null or empty");
        Assert.notNull(plainBytes, "toEncrypt must not be null.");
        // The condition holds only for 8, 16, 24 or 32 bytes, i.e. 64, 128, 192 or 256 bits. For
        // example, 32 % 8 == 0 and 32 < 33, but 40 fails the last test.
        Assert.isTrue(keyBytes.length > 0 && (keyBytes.length % Byte.SIZE == 0) && (keyBytes.length < 33), "The AES Key has to be 64, 128, 196 or 256 bits long.");

        return encryptWithAES(new SecretKeySpec(keyBytes, TYPE_AES), plainBytes);
    }

    /**
     * Encrypts a given byte array with the provided bytes to encrypt using the provided bytes to encrypt using the provided AES key.
     *
     * @param aesKey     The AES key to be used for encryption.
     * @param plainBytes The bytes which should be encrypted using AES.
     *
     * @return The encrypted bytes.
     */
    public byte[] encryptWithAES( final Key aesKey, final byte[] plainBytes ) {
        return cryptoFactory.createCryptoEngine(TYPE_AES, aesKey).encryptBytes(plainBytes);
    }

    /**
     * Decrypts a given byte array with the provided bytes to decrypt using the provided AES key.
     *
     * @param keyBytes      The AES key to be used for decryption as an array of bytes.
     * @param encryptedBytes The bytes which should be decrypted using AES.
     *
     * @return The decrypted bytes.
     */
    public byte[] decryptWithAES( final byte[] keyBytes, final byte[] encryptedBytes )
    {
        Assert.notNull(keyBytes, "The key must not be null or empty");
        Assert.notNull(encryptedBytes, "toDecrypt must not be null.");
        // The same length rule as for encryption: only 8, 16, 24 or 32 bytes pass.
        Assert.isTrue(keyBytes.length > 0 && (keyBytes.length % Byte.SIZE == 0) && (keyBytes.length < 33), "The AES Key has to be 64, 128, 196 or 256 bits long.");

        return decryptWithAES(new SecretKeySpec(keyBytes, TYPE_AES), encryptedBytes);
    }

    /**
     * Decrypts a given byte array with the provided bytes to decrypt using the provided bytes to decrypt using the provided AES key.
     *
     * @param aesKey            The AES key to be used for decryption.
     * @param encryptedBytes    The bytes which should be decrypted using AES.
     *
     * @return The decrypted bytes.
     */
    public byte[] decryptWithAES( final Key aesKey, final byte[] encryptedBytes ) {
        return cryptoFactory.createCryptoEngine(TYPE_AES, aesKey).decryptBytes(encryptedBytes);
    }

    /**
     * Decrypts a given byte array with the provided bytes to decrypt using the provided bytes to decrypt using the provided AES key.
     *
     * @param aesKey    The AES key to be used for decryption as an array of bytes.
     * @param hexEncoded The bytes (Hex encoded) which should be decrypted using AES.
     *
     * @return The decrypted bytes.
     */
    public byte[] decryptWithAESFromHex( final byte[] aesKey, final String hexEncoded )
    {
        return decryptWithAES(aesKey, decodeFromHex(hexEncoded));
    }

    /**
     * Encrypts a given byte array using the provided AES key.
     *
     * @param aesKey     The AES key to be used for encryption as an array of bytes.
     * @param plainBytes The bytes which should be encrypted using AES.
     *
     * @return The encrypted bytes (Hex encoded).
     */
    public String encryptWithAESToHex( final byte[] aesKey, final byte[] plainBytes )
    {
        return encodeToHex(encryptWithAES(aesKey, plainBytes));
    }

    /**
     * Decrypts a given byte array with the provided bytes to decrypt using the provided bytes to decrypt using the provided AES key.
     *
     * @param aesKey    The AES key to be used for decryption as an array of bytes.
     * @param base64Encoded The bytes (Base64 encoded) which should be decrypted using AES.
     *
     * @return The decrypted bytes.
     */
    public byte[] decryptWithAESFromBase64( final byte[] aesKey, final String base64Encoded )
    {
        return decryptWithAES(aesKey, decodeFromBase64(base64Encoded));
    }

    /**
     * Encrypts a given byte array using the provided AES key.
     *
     * @param aesKey     The AES key to be used for encryption as an array of bytes.
     * @param plainBytes The bytes which should be encrypted using AES.
     *
     * @return The encrypted bytes (Base64 encoded).
     */
    public String encryptWithAESToBase64( final byte[] aesKey, final byte[] plainBytes )
    {
        return encodeToBase64(encryptWithAES(aesKey, plainBytes));
    }

    /**
     * Tries to parse a X509 certificate from a given PEM coded certificate.
     *
     * @param certificate A PEM coded X509 certificate.
     *
     * @return The certificate represented by the PEM coded input.
     */
    public X509Certificate resolveCertificateFromPEM( final String certificate ) {
        X509Certificate result = null;

        // A null input returns null without parsing.
        if(null != certificate) {
            PEMParser reader = new PEMParser(new StringReader(certificate));
            Object object = null;
            try {
                object = reader.readObject();
            } catch(IOException e) {
                // A read failure is rethrown unchecked, with its cause kept.
                throw new RuntimeException("Couldn't read certificate from PEM string!", e);
            } finally {
                try {
                    reader.close();
                } catch(IOException e) {
                    throw new RuntimeException("Couldn't close reader '" + reader + "'!", e);
                }
            }

            // Any PEM object other than a certificate, including a key, yields null rather than an
            // exception.
            if(object instanceof X509CertificateHolder) {
                X509CertificateHolder certificateHolder = (X509CertificateHolder)object;
                JcaX509CertificateConverter converter = new JcaX509CertificateConverter();
                try {
                    result = converter.getCertificate(certificateHolder);
                } catch(CertificateException e) {
                    throw new RuntimeException("Couldn't create x509 certificate from x509 certificate holder!", e);
                }
            }
        }

        return result;
    }

    /**
     * Tries to parse a private key from a given PEM coded key pair.
     *
     * @param pem A PEM coded key pair.
     *
     * @return The private key represented by the given PEM coded input.
     */
    public PrivateKey resolvePrivateKeyFromPEM(final String pem)
    {
        PrivateKey result = null;

        if(null != pem)
        {
            PEMParser reader = new PEMParser(new StringReader(pem));
            Object object = null;
            try
            {
                object = reader.readObject();
            }
            catch(IOException e)
            {
                throw new RuntimeException("Couldn't read key pair from PEM string!", e);
            }
            finally
            {
                try
                {
                    reader.close();
                }
                catch(IOException e)
                {
                    throw new RuntimeException("Couldn't close reader '" + reader + "'!", e);
                }
            }

            // Only a traditional key-pair block is taken here. A PKCS#8 block parses as
            // PrivateKeyInfo and yields null, unlike deserializePrivateKeyFromPEM, which accepts
            // both.
            if(object instanceof PEMKeyPair)
            {
                PEMKeyPair keyPair = (PEMKeyPair)object;
                try
                {
                    result = keyConverter.getPrivateKey(keyPair.getPrivateKeyInfo());
                }
                catch(PEMException e)
                {
                    throw new RuntimeException("Couldn't create private key from private key info!", e);
                }
            }
        }

        return result;
    }

    /**
     * Sets the {@link ISecureRandomFactory factory} which hides the creation of {@link SecureRandom secure random} instances.
     *
     * @param factory The new factory.
     */
    public void setSecureRandomFactory( ISecureRandomFactory factory ) {
        // The singleton is shared, so this replaces the randomness source for every caller. A null
        // factory makes the next createSecureRandom throw NullPointerException.
        secureRandomFactory = factory;
    }

    /**
     * Creates a {@link Key key} out of a given password.
     *
     * @param password       The password used to create the key.
     * @param algorithm      The algorithm to generate the key (e.g. "PBEWithMD5AndDES").
     * @param salt           The salt used for the key creation.
     * @param iterationCount The count of iterations the key creation algorithm should iterate to generate the key.
     * @param keyLength      The size of the key to generate.
     *
     * @return A key based on the given password.
     *
     * @throws NoSuchAlgorithmException     If the provided algorithm is not available.
     * @throws InvalidKeySpecException      If the provided parameters are invalid.
     * @throws UnsupportedEncodingException If the UTF-8 encoding is not available.
     * @throws NoSuchProviderException      If provider seems to be wrong.
     */
    public Key createKeyFromPassword( String password, String algorithm, String salt, int iterationCount, int keyLength )
        throws NoSuchAlgorithmException, InvalidKeySpecException, UnsupportedEncodingException, NoSuchProviderException {
        Assert.notNullOrEmpty(algorithm, "Algorithm must not be null.");
        Assert.notNullOrEmpty(salt, "Salt must not be null.");
        Assert.notZeroOrNegative(iterationCount, "Iteration count must not be 0 or negative.");

        SecretKeyFactory factory = SecretKeyFactory.getInstance(algorithm, securityProviderName);
        // The salt is always taken as UTF-8 bytes, and keyLength is in bits, as PBEKeySpec
        // expects. A null password throws NullPointerException at toCharArray.
        PBEKeySpec keySpec = new PBEKeySpec(password.toCharArray(), salt.getBytes("UTF-8"), iterationCount, keyLength);
        return factory.generateSecret(keySpec);
    }

    /**
     * Encrypts a message with AES and returns a Base64 encoded representation of the encrypted message.
     *
     * @param message     The message to encrypt.
     * @param key         The key used to encrypt.
     * @param charsetName The name of the character set to encode the message with (e.g. "UTF-8").
     *
     * @return The encrypted message, Base64 encoded.
     */
    public String encryptMessage( String message, Key key, String charsetName ) {
        byte[] plainBytes = null;
        try {
            plainBytes = message.getBytes(charsetName);
        } catch(UnsupportedEncodingException e) {
            // An unknown charset name falls back to the platform default charset, and
            // decryptMessage does the same. Both sides then decode alike only when their defaults
            // match.
            plainBytes = message.getBytes();
        }

        // The key's encoded form is used as raw AES key bytes, so it must be 8, 16, 24 or 32 bytes
        // long to pass the length check.
        String encodedMessage = encryptWithAESToBase64(key.getEncoded(), plainBytes);
        return encodedMessage;
    }

    /**
     * Decrypts a previously encrypted message.
     *
     * @param base64Encoded The encrypted message.
     * @param key           The key used to decrypt the message.
     * @param charsetName   The name of the charset to decode the message with (e.g. "UTF-8").
     *
     * @return The decrypted message.
     */
    public String decryptMessage( String base64Encoded, Key key, String charsetName ) {
        byte[] keyBytes = key.getEncoded();

        byte[] decryptedBytes = decryptWithAESFromBase64(keyBytes, base64Encoded);

        String result;
        try {
            result = new String(decryptedBytes, charsetName);
        } catch(UnsupportedEncodingException e) {
            result = new String(decryptedBytes);
        }
        return result;
    }

    /**
     * Factory method for a new {@link Cipher} object.
     *
     * @param algorithm The name of the transformation (e.g. AES/CBC/PKCS5Padding).
     * @param key       The key to encrypt/decrypt with.
     * @param mode      The mode to run the cipher on (ENCRYPT_MODE, DECRYPT_MODE, WRAP_MODE or UNWRAP_MODE).
     *
     * @return A valid cipher.
     */
    public Cipher createCipher( String algorithm, Key key, int mode ) {
        try {
            // The transformation is looked up only in the configured provider. Lookup and init
            // failures alike are wrapped in one unchecked exception.
            Cipher result = Cipher.getInstance(algorithm, securityProviderName);
            result.init(mode, key);
            return result;
        } catch(Exception e) {
            throw new RuntimeException("Could not create cipher with " + algorithm, e);
        }
    }

    /**
     * Method to generate an RSA key pair by hand using a given key size.
     *
     * @param args The command line arguments.
     *
     * @throws IOException if the serialisation of the private key fails.
     */
    public static void main( String[] args ) throws IOException {
        // Exactly two arguments are required. The first matches the usage text but is never read;
        // the second is the key size in bits and must parse as an int.
        if(args.length != 2) {
            System.out.println("Usage: CryptoUtil generateRandomRSAKeyPair <bit>");
            System.exit(-1);
        }

        int keySize = Integer.parseInt(args[1]);

        CryptoUtil cryptoUtil = CryptoUtil.getInstance();

        KeyPair keyPair = cryptoUtil.generateRandomRSAKeyPair(keySize);

        String privateKeyPEM = cryptoUtil.serializePrivateKeyToPEM(keyPair.getPrivate());
        String publicKeyPEM = cryptoUtil.serializePublicKeyToPEM(keyPair.getPublic());

        // The private key is printed first, then a blank line, then the public key.
        System.out.println(privateKeyPEM);
        System.out.println();
        System.out.println(publicKeyPEM);
    }

    public static long calculateAESEncryptedLength( IContent content ) {
        return calculateAESEncryptedLength(content, calculateSegmentCount(content.length()));
    }

    public static long calculateAESEncryptedLength( long length ) {
        return calculateAESEncryptedLength(length, calculateSegmentCount(length));
    }

    public static long calculateSegmentCount( long length ) {
        // A segment holds at most 5242880 bytes (5 MiB), and a partial last segment counts as a
        // whole one. For example, 5242881 bytes gives 2 segments and 0 bytes gives 0.
        return (int)Math.ceil(length / 5242880.0d);
    }

    public static long calculateAESEncryptedLength( IContent content, long segmentCount ) {
        return calculateAESEncryptedLength(content.length(), segmentCount);
    }

    public static long calculateAESEncryptedLength( long length, long segmentCount ) {
        long result;

        // The segment count passed in is trusted. It must come from calculateSegmentCount for the
        // same length, or the result is off by 16 bytes per wrong segment.
        long rest = length % 5242880L;
        // When the length fills whole segments, each segment gains 16 bytes. Otherwise the last
        // partial segment is padded up to the next multiple of 16, adding a full 16 bytes when it
        // is already aligned, and every earlier segment gains 16. Example: 5242980 bytes gives 2
        // segments and rest 100, so the offset is (16 - 4) + 16 = 28.
        long offset = (rest == 0) ? (segmentCount * SEGMENT_SIZE_OFFSET) : (SEGMENT_SIZE_OFFSET - (rest % SEGMENT_SIZE_OFFSET)) + ((segmentCount - 1) * SEGMENT_SIZE_OFFSET);

        result = length + offset;

        // On top of that, 16 more bytes are added per segment. The example becomes 5242980 + 28 +
        // 32 = 5243040. For 10485760 bytes the result is 10485760 + 32 + 32 = 10485824, and 0
        // bytes stays 0.
        result += (segmentCount * SEGMENT_SIZE_OFFSET);

        return result;
    }


    public static long calculateAESEncryptedLength( File file ) {
        FileContent content = new FileContent(file);

        return calculateAESEncryptedLength(content);
    }
}
