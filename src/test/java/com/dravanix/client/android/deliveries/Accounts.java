package com.dravanix.client.android.deliveries;

import com.dravanix.client.android.sdk.AndroidClientContext;
import com.dravanix.client.android.sdk.AppPreferences;
import com.dravanix.client.android.sdk.IAndroidClientContext;
import com.dravanix.client.android.sdk.utils.AndroidUtils;
import com.dravanix.client.rest.call.RestUrlUtil;
import com.dravanix.client.rest.call.UserCreatePostApiCall;
import com.dravanix.client.rest.call.UserEmailVerifyPostApiCall;
import com.dravanix.client.rest.call.UserGetApiCall;
import com.dravanix.client.rest.call.UserPhoneVerifyPostApiCall;
import com.dravanix.client.rest.call.UserSaltEmailGetApiCall;
import com.dravanix.client.rest.composite.RegisterUserLoginPasswordAndSecuPassComposite;
import com.dravanix.dto.rest.UserREST;
import com.dravanix.security.EmailAndBCryptCredentials;
import com.dravanix.stub.server.OutboxMessage;
import com.dravanix.stub.server.StubServer;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers users on the REST stand-in the way the app's registration does (create, verify the
 * e-mail, verify the phone, password and SecuPass keys), through client contexts of its own so that
 * the app's singleton keeps its state. Afterwards the user can log in from the app, or with logIn.
 */
public final class Accounts {

    private Accounts() {
    }

    public static void register(StubServer server, String email, String phone, String password) {
        AndroidClientContext.getInstance().getSharedPreferences().edit()
                .putString(AppPreferences.KEY_SERVER_URL, server.getBaseUrl()).commit();
        // The server's URL and API versions are process-wide: drop those of an earlier stand-in.
        RestUrlUtil.getRestUrlUtil().reset();
        UserREST user = new UserREST();
        user.setEmail(email);
        user.setPhone(phone);
        user.setLanguage("en");
        newContext(server).executeApiCallSynchronous(new UserCreatePostApiCall(user));

        // The link is opened with a new http client, as the app does after its logout; that client
        // takes the registration session, and the verification sends the phone code.
        AndroidClientContext context = newContext(server);
        context.executeApiCallSynchronous(new UserEmailVerifyPostApiCall(latest(server, OutboxMessage.EMAIL_VERIFICATION, email).getToken()));
        context.executeApiCallSynchronous(new UserPhoneVerifyPostApiCall(latest(server, OutboxMessage.PHONE_CODE, phone).getToken()));
        try {
            context.executeCompositeSynchronous(new RegisterUserLoginPasswordAndSecuPassComposite(
                    context.executeApiCallSynchronous(new UserGetApiCall()), password));
        } catch (Exception e) {
            throw new IllegalStateException("Registering " + email + " failed", e);
        }
        // As the app's logout after registering: the next context to call looks the server up again.
        RestUrlUtil.getRestUrlUtil().reset();
    }

    /**
     * Logs the app's client context in as DRAVANIXService does (salt, logout, login); the returned
     * credentials hold the SecuPass key.
     */
    public static EmailAndBCryptCredentials logIn(String email, String password) {
        IAndroidClientContext context = AndroidClientContext.getInstance();
        EmailAndBCryptCredentials credentials = new EmailAndBCryptCredentials(email, password,
                context.executeApiCallSynchronous(new UserSaltEmailGetApiCall(email)));
        context.logoutFromServer();
        context.loginToServer(credentials);
        credentials.setSecuPassGenerationSalt(context.getUser().getSecuPassGenerationSalt());
        return credentials;
    }

    private static AndroidClientContext newContext(StubServer server) {
        AndroidClientContext context = new AndroidClientContext();
        context.setContext(AppLauncher.app());
        context.setBaseURL(AndroidUtils.createBaseUrl(server.getBaseUrl()));
        return context;
    }

    /** The stand-in's outbox messages of the type to the address or phone number, oldest first. */
    public static List<OutboxMessage> outbox(StubServer server, String type, String to) {
        List<OutboxMessage> found = new ArrayList<>();
        for (OutboxMessage message : server.getOutbox()) {
            if (message.getType().equals(type) && message.getTo().equals(to)) {
                found.add(message);
            }
        }
        return found;
    }

    /** The latest of those messages; fails if there is none. */
    public static OutboxMessage latest(StubServer server, String type, String to) {
        List<OutboxMessage> found = outbox(server, type, to);
        if (found.isEmpty()) {
            throw new AssertionError("No " + type + " to " + to + " in the outbox: " + server.getOutbox());
        }
        return found.get(found.size() - 1);
    }
}
