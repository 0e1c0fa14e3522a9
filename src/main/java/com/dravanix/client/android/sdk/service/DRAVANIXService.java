/*
 * Runs login requests, delivered as intents, on a background service. getLoginIntent picks one of
 * two paths. If KeyManager holds login data for the same username and the given password equals
 * its stored authentication hash, the intent carries that hash and the stored SecuPass key;
 * otherwise it carries the plaintext password. onHandleLoginTask reads which extras are present
 * and calls the matching logIn overload. Both overloads log out, then log in to the server. On
 * success they save the hash and key in KeyManager and send a ClientEventLogin into the intent's
 * event scope; every exception goes to handleLoginException.
 */
package com.dravanix.client.android.sdk.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.dravanix.client.android.sdk.AndroidClientContext;
import com.dravanix.client.android.sdk.control.manager.KeyManager;
import com.dravanix.client.android.sdk.event.events.ClientEventAppObsolete;
import com.dravanix.client.android.sdk.event.events.base.ClientEventLogin;
import com.dravanix.client.android.sdk.http.exception.ClientObsoleteException;
import com.dravanix.client.event.ClientEventScope;
import com.dravanix.client.rest.call.UserSaltEmailGetApiCall;
import com.dravanix.client.rest.composite.BCryptPasswordHashComposite;
import com.dravanix.client.rest.exception.DRAVANIXErrorException;
import com.dravanix.model.rest.DRAVANIXUser;
import com.dravanix.security.EmailAndBCryptCredentials;
import com.dravanix.security.ICredentials;
import com.dravanix.util.SecuPassUtil;
import com.dravanix.util.StringUtil;

import java.security.Key;

public class DRAVANIXService extends BaseService {

    private static final String TAG = AndroidClientContext.getTag(DRAVANIXService.class);

    private static final String TASK_LOGIN = "TASK_LOGIN";

    private static final String EXTRA_USERNAME = "EXTRA_USERNAME";
    private static final String EXTRA_SECUPASS_KEY = "EXTRA_SECUPASS_KEY";
    private static final String EXTRA_PASSWORDHASH = "EXTRA_PASSWORDHASH";
    private static final String EXTRA_PLAINTEXT_PASSWORD = "EXTRA_PLAINTEXT_PASSWORD";

    protected SharedPreferences prefs;


    public DRAVANIXService(String name) {
        super(name);
    }

    public DRAVANIXService() {
        super(DRAVANIXService.class.getSimpleName());
    }


    @Override
    protected void onHandleIntent(Intent intent) {

        // Only TASK_LOGIN is handled; an intent with any other task value is ignored.
        if (intent.getStringExtra("EXTRA_TASK").equals(TASK_LOGIN)) {
            onHandleLoginTask(intent);
        }
    }

    private void onHandleLoginTask(Intent intent) {

        ClientEventScope eventScope = getEventScope(intent);

        String username = intent.getStringExtra(EXTRA_USERNAME);


        // Both extras must be present for the reauthentication path. getLoginIntent always sets
        // them together, so an intent built there carries either both or only the plaintext
        // password.
        if (intent.hasExtra(EXTRA_PASSWORDHASH) && intent.hasExtra(EXTRA_SECUPASS_KEY)) {

            String passwordHash = intent.getStringExtra(EXTRA_PASSWORDHASH);
            // The key travels as a Serializable extra and is cast back to Key here.
            Key secuPassKey = (Key) intent.getSerializableExtra(EXTRA_SECUPASS_KEY);

            logIn(username, passwordHash, secuPassKey, eventScope);
        }
        else {

            String password = intent.getStringExtra(EXTRA_PLAINTEXT_PASSWORD);

            logIn(username, password, eventScope);
        }
    }

    /**
     * Full login from a plaintext password. It fetches the user's salt, computes a BCrypt hash
     * through a composite and logs in with credentials built from the plaintext password and the
     * salt. It then derives the SecuPass key from the logged-in user's generation salt. The hash
     * and key go to KeyManager, so a later getLoginIntent with that hash can take the shorter
     * reauthentication path.
     */
    private void logIn(String username, String plaintextPassword, ClientEventScope eventScope) {
        try {

            //1) basic supercheck
            if (StringUtil.isEmpty(username) || StringUtil.isEmpty(plaintextPassword)) {
                throw new IllegalArgumentException("Invalid username or password!");
            }

            //2) get salt
            UserSaltEmailGetApiCall saltApiCall = new UserSaltEmailGetApiCall(username);
            // Runs synchronously, so the service's worker thread waits here until the server
            // returns the salt.
            String passwordSalt = getClientContext().executeApiCallSynchronous(saltApiCall);

            //3) hash password for server
            String passwordHash = hashPasswordForAuthentication(username, plaintextPassword);

            EmailAndBCryptCredentials creds = new EmailAndBCryptCredentials(username, plaintextPassword, passwordSalt);

            //5) login to server
            logInToServer(creds);

            DRAVANIXUser user = getClientContext().getUser();

            // A login that raised no exception but left no user is still reported as failed, and
            // no credentials are saved.
            if (user == null) {
                dispatchLoginFailedIntent(eventScope);
            }
            else {

                //6) hash password for SecuPass
                creds.setSecuPassGenerationSalt(user.getSecuPassGenerationSalt());
                // The salt from the server-side user is set on the credentials before the key is
                // requested, so this step must stay after the login that produces that user.
                Key secuPassKeyHash = creds.getSecuPassKey();

                // Without a key the login cannot be reused. The session is dropped so no logged-in
                // state remains, and the attempt is reported as failed.
                if (secuPassKeyHash == null) {
                    getClientContext().logoutFromServer();
                    dispatchLoginFailedIntent(eventScope);
                }
                else {
                    //7) save creds into key manager for future reuse
                    KeyManager.getInstance(getApplicationContext()).setLoginCredentials(username, passwordHash, secuPassKeyHash);

                    dispatchLoggedInIntent(eventScope);
                }
            }

        } catch (Exception e) {
            handleLoginException(eventScope, e);
        }
    }



    /**
     * Reauthentication path: skips the salt lookup and hashing and logs in directly with the
     * stored hash and SecuPass key. On success it writes the same values back to KeyManager.
     */
    private void logIn(String username, String passwordHash, Key secuPassKey, ClientEventScope eventScope) {

        try {

            if (StringUtil.isEmpty(username) || StringUtil.isEmpty(passwordHash) || secuPassKey == null) {
                throw new IllegalArgumentException("Invalid username, password or private key!");
            }

            EmailAndBCryptCredentials creds = new EmailAndBCryptCredentials(username, passwordHash, secuPassKey);
            logInToServer(creds);

            KeyManager.getInstance(getApplicationContext()).setLoginCredentials(username, passwordHash, secuPassKey);

            dispatchLoggedInIntent(eventScope);

            Log.i(TAG, "Successfully reauthenticated.");
        }
        catch (Exception e) {
            handleLoginException(eventScope, e);
        }
    }

    /**
     * Every failure first drops the server session, so no half-finished login stays active. The
     * cause decides the event: DRAVANIXErrorException gives a failed login and
     * ClientObsoleteException an obsolete client. Anything else gives a connection error,
     * including an exception with no cause such as the IllegalArgumentException thrown for empty
     * input.
     */
    private void handleLoginException(ClientEventScope eventScope, Exception e) {

        getClientContext().logoutFromServer();

        Throwable cause = e.getCause();

        // Only the direct cause is tested, not the exception itself. isAssignableFrom also matches
        // subclasses of the listed exception types.
        if (cause != null && DRAVANIXErrorException.class.isAssignableFrom(cause.getClass())) {
            Log.e(TAG, "Error during authentication", e);

            dispatchLoginFailedIntent(eventScope);
        }
        else if (cause != null && ClientObsoleteException.class.isAssignableFrom(cause.getClass())) {
            dispatchClientObsolete(eventScope);
        }
        else {
            Log.e(TAG, "Unexpected error during authentication!", e);
            publishConnectionErrorEvent(eventScope, e);
        }
    }

    /**
     * Dropping any existing session first means each login starts with no active session. An
     * exception from loginToServer propagates to the caller's catch block.
     */
    private void logInToServer(ICredentials creds) throws Exception {

        //logout before login
        getClientContext().logoutFromServer();
        getClientContext().loginToServer(creds);
    }


    /**
     * Runs the BCrypt hash composite synchronously, then logs out from the server before returning
     * the hash string.
     */
    private String hashPasswordForAuthentication(String username, String password) throws Exception {
        BCryptPasswordHashComposite bcryptPasswordHashComposite = new BCryptPasswordHashComposite(username, password);
        String bcryptPasswordHash = getClientContext().executeCompositeSynchronous(bcryptPasswordHashComposite);

        //logout before login
        getClientContext().logoutFromServer();

        return bcryptPasswordHash;
    }


    private Key hashPasswordForSecuPass(String password, String secuPassSalt) throws Exception {
        Key secuPassKeyHash = SecuPassUtil.createSecuPassAESKeyFromSecuPassKeyWithBCrypt(password, secuPassSalt);
        return secuPassKeyHash;
    }

    private void dispatchLoggedInIntent(ClientEventScope eventScope) {
        ClientEventLogin event = new ClientEventLogin(true);
        sendIntent(event, eventScope);
    }

    private void dispatchLoginFailedIntent(ClientEventScope eventScope) {
        ClientEventLogin event = new ClientEventLogin(false);
        sendIntent(event, eventScope);
    }

    private void dispatchClientObsolete(ClientEventScope eventScope) {
        ClientEventAppObsolete event = new ClientEventAppObsolete();
        sendIntent(event, eventScope);
    }


    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        // Only adds a log line; the superclass decides the start behaviour and return value.
        Log.d(getClass().getSimpleName(), "Service Starting");
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Every task intent is built from this one, with the event scope stored under EVENT_SCOPE.
     */
    public static Intent getBaseIntent(Context context, ClientEventScope eventScope) {
        Intent intent = new Intent(context, DRAVANIXService.class);
        intent.putExtra("EVENT_SCOPE", eventScope);
        return intent;
    }

    public static Intent getLoginIntent(Context context, String username, String password, ClientEventScope eventScope) {

        KeyManager keyManager = KeyManager.getInstance(context);

        Intent intent = getBaseIntent(context, eventScope);

        intent.putExtra("EXTRA_TASK", TASK_LOGIN);

        intent.putExtra(EXTRA_USERNAME, username);

        // Example: KeyManager holds user "a" with hash H. getLoginIntent(ctx, "a", H, scope) sends
        // H and the stored key, while getLoginIntent(ctx, "a", "secret", scope) sends "secret" as
        // plaintext. isLoginDataSet is checked first, so the stored username and hash are read
        // only when login data exists.
        if (keyManager.isLoginDataSet() && keyManager.getUsername().equals(username) && keyManager.getAuthenticationHash().equals(password)) {

            intent.putExtra(EXTRA_PASSWORDHASH, password);
            intent.putExtra(EXTRA_SECUPASS_KEY, keyManager.getSecuPassKey());
        } else {
            intent.putExtra(EXTRA_PLAINTEXT_PASSWORD, password);
        }


        return intent;
    }


}
