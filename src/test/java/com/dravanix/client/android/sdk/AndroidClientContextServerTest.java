package com.dravanix.client.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.dravanix.client.android.deliveries.Accounts;
import com.dravanix.client.android.deliveries.AppLauncher;
import com.dravanix.client.android.deliveries.StubServerRule;
import com.dravanix.client.android.sdk.http.exception.ClientObsoleteException;
import com.dravanix.client.rest.call.AuthenticateApiCall;
import com.dravanix.client.rest.call.ConfigProfileGetApiCall;
import com.dravanix.client.rest.call.IRestApiCall;
import com.dravanix.client.rest.call.RestUrlUtil;
import com.dravanix.client.rest.call.UserGetApiCall;
import com.dravanix.client.rest.call.UserSaltEmailGetApiCall;
import com.dravanix.client.rest.composite.BCryptPasswordHashComposite;
import com.dravanix.client.rest.exception.DRAVANIXErrorException;
import com.dravanix.model.IUser;
import com.dravanix.security.EmailAndBCryptCredentials;
import com.dravanix.service.http.IHttpMethod;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Log in and out of the REST stand-in through the app's client context, and the paths a login
 * rests on: a wrong password, an expired session, an obsolete app version. A plain application
 * hosts the SDK (the app's App can start only once per process).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AndroidClientContextServerTest {

    private static final String EMAIL = "alice@a.example";
    private static final String PASSWORD = "Alic3Secret";

    @ClassRule
    public static final StubServerRule standIn = new StubServerRule();

    /**
     * getInstance returns the singleton, so every test in this class works on the same context.
     */
    private final IAndroidClientContext context = AndroidClientContext.getInstance();

    @Before
    public void registerOnce() throws Exception {
        ((AndroidClientContext) context).setContext(AppLauncher.app());
        standIn.registerOnce(EMAIL, "+491701", PASSWORD);
    }

    @Test
    public void logsInAndOut() throws Exception {
        EmailAndBCryptCredentials credentials = Accounts.logIn(EMAIL, PASSWORD);

        assertTrue(context.isUserLoggedIn());
        assertEquals(EMAIL, context.getUser().getEmail());
        assertEquals(IUser.STATE_REGISTERED, context.getUser().getState());
        // Hashing the email and password again through the BCrypt composite must give exactly the
        // authentication password stored in the login credentials.
        assertEquals(credentials.getAuthenticationPassword(),
                context.executeCompositeSynchronous(new BCryptPasswordHashComposite(EMAIL, PASSWORD)));

        context.logoutFromServer();

        assertFalse(context.isUserLoggedIn());
        assertNull(context.getUser());
        // Once logged out, even a call for the current user fails. The cause is the server's error
        // exception.
        assertEquals(DRAVANIXErrorException.class, failure(context, new UserGetApiCall()).getClass());
    }

    @Test
    public void refusesAWrongPassword() {
        // The salt is fetched while still logged in. The logout that follows makes the login
        // attempt start from a logged-out state.
        String salt = context.executeApiCallSynchronous(new UserSaltEmailGetApiCall(EMAIL));
        context.logoutFromServer();
        try {
            // The salt is correct and only the password is wrong. The context reports the refusal
            // as a RuntimeException wrapping the server error.
            context.loginToServer(new EmailAndBCryptCredentials(EMAIL, "Wr0ngSecret", salt));
            fail("logged in with a wrong password");
        } catch (RuntimeException e) {
            assertEquals(DRAVANIXErrorException.class, e.getCause().getClass());
        }
        assertFalse(context.isUserLoggedIn());
    }

    @Test
    public void logsInAgainWhenTheSessionHasExpired() throws Exception {
        Accounts.logIn(EMAIL, PASSWORD);
        // The anti-CSRF header is replaced with a value the server does not accept, which makes
        // the session look expired.
        context.getHttpClient().setHttpHeader(AuthenticateApiCall.ANTI_CSRF_TOKEN_HEADER, "expired");

        // The call must still return the user, so the context has to log in again and complete the
        // request.
        assertEquals(EMAIL, context.executeApiCallSynchronous(new UserGetApiCall()).getEmail());
    }

    @Test
    public void stopsAnObsoleteAppVersion() {
        // A separate context instance is used here. Its base URL and stage then stay apart from
        // the singleton that the other tests use.
        AndroidClientContext started = new AndroidClientContext();
        started.setContext(AppLauncher.app());
        // commit writes the server setting synchronously, so it is stored before the call reads
        // it.
        started.getSharedPreferences().edit().putString(AppPreferences.KEY_SERVER_URL, standIn.server().getBaseUrl()).commit();
        standIn.server().setAppStage("ANDROID", started.getVersion(), "OBSOLETE");
        // Resetting RestUrlUtil forces the next call to look up the URL again, so the new stage is
        // picked up.
        RestUrlUtil.getRestUrlUtil().reset();
        try {
            Throwable cause = failure(started, new ConfigProfileGetApiCall());

            assertEquals(ClientObsoleteException.class, cause.getClass());
            // An obsolete version also leaves the context without a base URL.
            assertNull(started.getBaseURL());
        } finally {
            standIn.server().setAppStage("ANDROID", started.getVersion(), "PRODUCTION");
        }
    }

    /** The cause of the call's failure; the call must fail. */
    private static <T extends IHttpMethod, E> Throwable failure(IAndroidClientContext context, IRestApiCall<T, E> call) {
        // A RuntimeException from the call is unwrapped to its cause.
        try {
            context.executeApiCallSynchronous(call);
        } catch (RuntimeException e) {
            return e.getCause();
        }
        // This is reached only when the call returned normally. AssertionError is not a
        // RuntimeException, so the catch above could not hide it anyway.
        throw new AssertionError(call.getClass().getSimpleName() + " did not fail");
    }
}
