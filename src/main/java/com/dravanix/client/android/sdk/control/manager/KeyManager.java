/*
 * Holds the signed-in user's email, authentication hash and SecuPass key in memory, and optionally
 * remembers them across runs in SharedPreferences. Remembered values are protected in layers: a
 * fresh AES key encrypts the hash and the hex form of the SecuPass key, and that AES key is
 * encrypted with the public half of an RSA key pair kept in the Android KeyStore. On construction,
 * init() loads the KeyStore entry and then tries to decrypt the stored values. If no entry exists,
 * a background thread generates the pair and then re-saves. saveCredentials only writes when the
 * KeyStore entry is loaded.
 */
package com.dravanix.client.android.sdk.control.manager;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.security.KeyStoreParameter;
import android.util.Log;

import com.dravanix.client.IClientContextCore;
import com.dravanix.client.android.sdk.AndroidClientContext;
import com.dravanix.client.android.sdk.R;
import com.dravanix.client.android.sdk.crypto.AndroidRSAUtil;
import com.dravanix.client.rest.composite.PrivateKeyDecryptingAndLoadingComposite;
import com.dravanix.model.rest.DRAVANIXUser;
import com.dravanix.util.CryptoUtil;
import com.dravanix.util.StringUtil;

import java.io.IOException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.security.interfaces.RSAPublicKey;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.util.encoders.Hex;

public class KeyManager {

    private static final String TAG = AndroidClientContext.getTag(KeyManager.class);

    private static final String KEYSTORE_TYPE = "AndroidKeyStore";
    // preference key labels
    private static final String PREF_EMAIL_STRING = "PREF_EMAIL_STRING";
    private static final String KEY_AUTHENTICATION_HASH_STRING = "AUTHENTICATION_HASH_STRING";
    private static final String KEY_SECUPASS_KEY_STRING = "SECUPASS_KEY_STRING";
    private static final String KEY_SECRET_KEY = "KEY_SECRET_KEY";
    private static final String PREF_REMEMBER_PASSWORD_BOOLEAN = "PREF_REMEMBER_PASSWORD_BOOLEAN";
    private static final int AES_KEY_LENGTH = 256;
    private static final int RSA_KEY_LENGTH = 2048;

    /**
     * Lazily created by getInstance; the Context passed on later calls is ignored.
     */
    private static KeyManager instance = null;
    private final SharedPreferences prefs = AndroidClientContext.getInstance().getSharedPreferences();
    /**
     * Held in memory only; set from decrypted preferences or from setLoginCredentials, and reset
     * to an empty string (not null) by clearCachedKeys.
     */
    private String authenticationHash;
    private Key secuPassKey;
    private String email;

    private KeyStore keyStore = null;
    /**
     * Null until a KeyStore entry exists under encryptionKeyAlias; saveCredentials and
     * loadCredentials do nothing with the encrypted values while it is null.
     */
    private KeyStore.Entry credentialsEncryptionKey = null;
    private final String encryptionKeyAlias;
    /**
     * Loaded from PREF_REMEMBER_PASSWORD_BOOLEAN in loadCredentials; decides whether
     * saveCredentials stores encrypted values or removes them.
     */
    private boolean rememberPassword = false;
    private KeyStore.LoadStoreParameter loadStoreParameter;
    private KeyStoreParameter encryptionRequiredParameter;
    private KeyguardManager keyguardManager;

    public KeyManager(Context context) {
        // Built from the app name, e.g. app name "Notes" gives alias "Notes_key_key".
        encryptionKeyAlias = context.getString(R.string.app_name)+"_key_key";


        KeyStoreParameter.Builder parameter = new KeyStoreParameter.Builder(context);
        parameter.setEncryptionRequired(true);
        // The same encryption-required parameter is used when storing the key entry and as the
        // protection parameter of loadStoreParameter.
        encryptionRequiredParameter = parameter.build();
        // Runs before loadStoreParameter is assigned, so the keystore load inside it receives a
        // null loadStoreParameter.
        init();
        loadStoreParameter = new KeyStore.LoadStoreParameter() {
            @Override
            public KeyStore.ProtectionParameter getProtectionParameter() {
                return encryptionRequiredParameter;
            }
        };

        // Used only by isRememberPasswordPossible to check for a secure lock screen.
        keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
    }

    /**
     * Order matters: loadCredentials can decrypt stored values only if initKeyStore has already
     * loaded the key entry.
     */
    private void init() {
        initKeyStore();
        loadCredentials();
    }

    /**
     * Initializes android keystore.
     */
    private void initKeyStore() {
        try {
            keyStore = KeyStore.getInstance(KEYSTORE_TYPE);
            // On any failure here keyStore may stay null or unloaded; the errors are only logged.
            keyStore.load(loadStoreParameter);
        } catch (KeyStoreException | CertificateException | NoSuchAlgorithmException | IOException e) {
            Log.e(TAG, "Error initializing keystore", e);
        }

        if (keyStore != null) {
            loadPrivateKeyFromKeyStore();
            // With no entry yet, key generation runs in the background, so loadCredentials in init
            // sees a null entry and skips decryption.
            if (credentialsEncryptionKey == null) {
                createAndSaveKeyPairAsynchronously();
            }
        }
    }

    /**
     * Load key if there is a key with the given alias in the keystore
     */
    private synchronized void loadPrivateKeyFromKeyStore() {
        try {
            // A null protection parameter is passed; getEntry returns null when no entry has this
            // alias.
            credentialsEncryptionKey = keyStore.getEntry(encryptionKeyAlias, null);
            if (credentialsEncryptionKey != null) {
                Log.d(TAG,"Key pair loaded from KeyStore");
            }
        } catch (NoSuchAlgorithmException | UnrecoverableEntryException | KeyStoreException e) {
            Log.e(TAG, "Error loading key from keystore", e);
        }
    }

    /**
     * Creates a key pair in a background thread and saves it in the keystore under the encryption key alias
     */
    private void createAndSaveKeyPairAsynchronously() {
        // The thread runs the whole sequence generate, store, reload, then saveCredentials, so the
        // save sees the new entry.
        Thread keyGenerationThread = new Thread(){
            @Override
            public void run(){
                super.run();
                if (keyStore != null) {
                    Log.d(TAG,"Generating KeyStore key pair");
                    try {
                        // The 2048-bit RSA pair is wrapped into a PrivateKeyEntry, which
                        // saveCredentials and loadCredentials later cast to.
                        KeyPair keyPair = CryptoUtil.getInstance().generateRandomRSAKeyPair(RSA_KEY_LENGTH);
                        KeyStore.PrivateKeyEntry entry = AndroidRSAUtil.createKeyStoreEntry(keyPair);
                        keyStore.setEntry(encryptionKeyAlias, entry, encryptionRequiredParameter);
                        Log.d(TAG,"Key pair generated");
                    } catch (KeyStoreException e) {
                        Log.e(TAG, "Error generating key for keystore", e);
                    }
                }
                // Runs even if generation failed, in which case credentialsEncryptionKey may stay
                // null and saveCredentials writes nothing.
                loadPrivateKeyFromKeyStore();
                // save updated credentials encryption key
                saveCredentials();
            }
        };
        keyGenerationThread.start();
    }

    public synchronized static KeyManager getInstance(final Context context) {
        if (instance == null) {
            instance = new KeyManager(context);
        }
        return instance;
    }

    /**
     * Removes only the three encrypted values; the saved email and the remember-password flag stay
     * in preferences.
     */
    public void clearStoredKeys() {
        SharedPreferences.Editor editor = prefs.edit();

        editor.remove(KEY_AUTHENTICATION_HASH_STRING);
        editor.remove(KEY_SECUPASS_KEY_STRING);
        editor.remove(KEY_SECRET_KEY);

        editor.commit();
    }

    public void clearCachedKeys() {
        // This does not clear the preferences, but the cache
        secuPassKey = null;
        // After this both isLoginDataSet and isCredentialsSet return false, because secuPassKey is
        // null.
        authenticationHash = "";
    }

    public void clearKeys() {
        clearCachedKeys();
        clearStoredKeys();
    }

    public String getUsername() {
        return this.email;
    }

    public String getAuthenticationHash() {
        return this.authenticationHash;
    }

    public Key getSecuPassKey() {
        return this.secuPassKey;
    }

    /**
     * Hex text is decoded back into a raw AES key spec; empty input or decode errors leave
     * secuPassKey unchanged.
     */
    private void setSecuPassKeyFromString(String secuPassKeyAsString) {
        if (StringUtil.isNotEmpty(secuPassKeyAsString)) {
            try {
                secuPassKey = new SecretKeySpec(Hex.decode(secuPassKeyAsString), "AES");
            } catch (Exception ignored) {}
        }
    }

    /**
     * Returns null when secuPassKey is null, because the exception from getEncoded is swallowed.
     */
    private String getSecuPassKeyAsString() {
        String keyString = null;
        try {
            // For example, encoded bytes 0x0a, 0xff become "0aff".
            keyString = Hex.toHexString(secuPassKey.getEncoded());
        } catch (Exception ignored) {}
        return keyString;
    }

    /**
     * Returns null unless a user is present and a SecuPass key is cached; otherwise the key comes
     * from running the decrypting composite synchronously with the SecuPass key.
     */
    public String getPrivateKey() throws Exception {
        String key = null;

        DRAVANIXUser user = getClientContext().getUser();
        if(user != null && secuPassKey != null) {

            PrivateKeyDecryptingAndLoadingComposite composite = new PrivateKeyDecryptingAndLoadingComposite(secuPassKey);
            key = getClientContext().executeCompositeSynchronous(composite);
        }
        return key;
    }

    private IClientContextCore getClientContext() {
        return AndroidClientContext.getInstance();
    }

    public synchronized void setLoginCredentials(String email, String authenticationHash, Key secuPassKey) {
       this.email = email;
       this.secuPassKey = secuPassKey;

        // When remember-password is off, the passed hash is not kept, so the in-memory hash stays
        // whatever it was before.
        if (rememberPassword) {
            this.authenticationHash = authenticationHash;
        }
        // Saving here writes or clears the remembered values according to the current flag.
        saveCredentials();
    }

    /**
     * Turning the flag off also removes the stored encrypted values through saveCredentials.
     */
    public synchronized void setRememberPassword(boolean rememberPassword) {
        this.rememberPassword = rememberPassword;
        saveCredentials();
    }

    public boolean getRememberPassword() {
        return this.rememberPassword;
    }

    /**
     * Stricter than isCredentialsSet: also needs a non-empty email and a non-empty hash, not just
     * a non-null one.
     */
    public boolean isLoginDataSet() {
        return StringUtil.isNotEmpty(email) && StringUtil.isNotEmpty(authenticationHash) && secuPassKey != null;
    }

    public boolean isRememberPasswordPossible() {
        boolean isKeyguardSecure = (keyguardManager != null && keyguardManager.isKeyguardSecure());

        // Retries KeyStore setup lazily, but only when a secure lock screen exists; this can also
        // start background key generation.
        if(keyStore == null && isKeyguardSecure) {
            // Only the keystore is initialized here, so the in-memory email and rememberPassword
            // are kept.
            initKeyStore();
        }

        return keyStore != null && isKeyguardSecure;
    }

    public boolean isCredentialsSet() {
        return secuPassKey != null && authenticationHash!= null;
    }


    /**
     * Save credentials, e.g., settings from memory to SharedPreferences.
     * NOTE: Preference values can only store simple datatypes!
     */
    private synchronized void saveCredentials(){

        // Without the KeyStore entry nothing is written, not even the email or the remember flag.
        if (credentialsEncryptionKey != null) {
            KeyStore.PrivateKeyEntry pke = (KeyStore.PrivateKeyEntry) credentialsEncryptionKey;
            RSAPublicKey rsaPublicKey = (RSAPublicKey) pke.getCertificate().getPublicKey();

            CryptoUtil cryptoUtil = CryptoUtil.getInstance();
            SharedPreferences.Editor editor = prefs.edit();
            // The email is stored in plain text regardless of the remember flag.
            editor.putString(PREF_EMAIL_STRING, email);

            if (rememberPassword) {
                if (isCredentialsSet()) {
                    try {
                        // create random AES key ONLY if it's needed
                        SecretKey aesKey = cryptoUtil.generateRandomAESKey(AES_KEY_LENGTH);

                        // Each save uses a new AES key, so the stored ciphertexts change on every
                        // save even when the credentials do not.
                        String encryptedKeyString = AndroidRSAUtil.encryptString(rsaPublicKey, aesKey);

                        byte[] encryptedAuthenticationHash = cryptoUtil.encryptWithAES(aesKey, authenticationHash.getBytes());
                        // The SecuPass key is encrypted as its hex text, which
                        // setSecuPassKeyFromString expects after decryption.
                        byte[] encryptedSecuPassKey = cryptoUtil.encryptWithAES(aesKey, getSecuPassKeyAsString().getBytes());

                        String encryptedAuthenticationHashString = Hex.toHexString(encryptedAuthenticationHash);
                        String encryptedSecuPassKeyString = Hex.toHexString(encryptedSecuPassKey);

                        // The flag and the three values are put on the same editor, so they are
                        // committed together.
                        editor.putBoolean(PREF_REMEMBER_PASSWORD_BOOLEAN, true);
                        editor.putString(KEY_AUTHENTICATION_HASH_STRING, encryptedAuthenticationHashString);
                        editor.putString(KEY_SECUPASS_KEY_STRING, encryptedSecuPassKeyString);
                        editor.putString(KEY_SECRET_KEY, encryptedKeyString);

                    } catch (Exception e) {
                        Log.e(TAG, "Error encrypting passwords", e);
                    }
                } else {
                    Log.d(TAG, "Credentials should be saved but are not set.");
                }
            } else {
                editor.putBoolean(PREF_REMEMBER_PASSWORD_BOOLEAN, false);
                // clearStoredKeys commits through its own editor before this editor's commit
                // writes the email and the false flag.
                clearStoredKeys();
            }
            editor.commit();
        }
    }

    private void loadCredentials() {
        // Email and flag are read even when the KeyStore entry is missing; the encrypted values
        // need the entry.
        email = prefs.getString(PREF_EMAIL_STRING, "");
        rememberPassword = prefs.getBoolean(PREF_REMEMBER_PASSWORD_BOOLEAN, false);

        if (credentialsEncryptionKey != null) {
            KeyStore.PrivateKeyEntry pke = (KeyStore.PrivateKeyEntry) credentialsEncryptionKey;
            PrivateKey privateKey = pke.getPrivateKey();

            CryptoUtil cryptoUtil = CryptoUtil.getInstance();

            String encryptedKeyString = prefs.getString(KEY_SECRET_KEY, null);

            String encryptedAuthenticationHashString = prefs.getString(KEY_AUTHENTICATION_HASH_STRING, null);
            String secuPassKeyString = prefs.getString(KEY_SECUPASS_KEY_STRING, null);

            // All three stored strings must be present; if any is missing, nothing is decrypted
            // and the cached keys stay as they are.
            if (StringUtil.isNotEmpty(encryptedKeyString) &&
                    StringUtil.isNotEmpty(encryptedAuthenticationHashString) &&
                    StringUtil.isNotEmpty(secuPassKeyString)) {
                try {
                    // The RSA private key from the KeyStore unwraps the AES key that encrypted the
                    // other two values.
                    Key aesKey = AndroidRSAUtil.decryptString(privateKey, encryptedKeyString);

                    byte[] encryptedAuthenticationHash = Hex.decode(encryptedAuthenticationHashString.getBytes());
                    this.authenticationHash = new String(cryptoUtil.decryptWithAES(aesKey, encryptedAuthenticationHash));

                    byte[] encryptedSecuPassKey = Hex.decode(secuPassKeyString.getBytes());
                    // Decryption yields hex text, which is turned back into a key; a bad decode
                    // leaves secuPassKey null.
                    String secuPassKeyAsString = new String(cryptoUtil.decryptWithAES(aesKey, encryptedSecuPassKey));
                    setSecuPassKeyFromString(secuPassKeyAsString);

                } catch (Exception e) {
                    prefs.edit().remove(KEY_SECRET_KEY).commit();       //secret key is encoded with old private key -> delete cipher text
                    // A new key pair is generated in the background, and the following
                    // saveCredentials re-encrypts only credentials already in memory.
                    createAndSaveKeyPairAsynchronously();
                    Log.e(TAG, "Error decrypting credentials", e);
                }
            } else {
                Log.d(TAG, "No SecretKey found.");
            }
        }
    }

}
