/*
 * Turns user-account requests into intents and carries them out when the intent arrives. Static
 * factory methods build an intent aimed at UserService that holds the caller's event scope, a task
 * name under TASK and the task's parameters as extras. onHandleIntent switches on that task name
 * and hands the intent to one handler. Each handler reads its extras, runs one or more synchronous
 * calls or composites through getClientContext(), and finishes by publishing an event to that
 * intent's scope through sendIntent. The invite and check tasks share checkIfUserExist, which
 * decides registration by asking the server for the e-mail's public key.
 */
package com.dravanix.client.android.sdk.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.dravanix.client.android.sdk.AndroidClientContext;
import com.dravanix.client.android.sdk.IAndroidClientContext;
import com.dravanix.client.android.sdk.event.events.user.ClientEventUserChangePassword;
import com.dravanix.client.android.sdk.event.events.user.ClientEventUserCheck;
import com.dravanix.client.android.sdk.event.events.user.ClientEventUserCreate;
import com.dravanix.client.android.sdk.event.events.user.ClientEventUserEmailVerify;
import com.dravanix.client.android.sdk.event.events.user.ClientEventUserInviteAlreadyExists;
import com.dravanix.client.android.sdk.event.events.user.ClientEventUserInviteCompleted;
import com.dravanix.client.android.sdk.event.events.user.ClientEventUserPhoneVerify;
import com.dravanix.client.android.sdk.event.events.user.ClientEventUserResendPhoneVerificationCode;
import com.dravanix.client.android.sdk.event.events.user.ClientEventUserSetPassword;
import com.dravanix.client.android.sdk.event.events.user.ClientEventUserUpdated;
import com.dravanix.client.event.ClientEventScope;
import com.dravanix.client.rest.call.KeyPublicEmailGetApiCall;
import com.dravanix.client.rest.call.PhoneTokenSendApiCall;
import com.dravanix.client.rest.call.UserCreatePostApiCall;
import com.dravanix.client.rest.call.UserEmailVerifyPostApiCall;
import com.dravanix.client.rest.call.UserGetApiCall;
import com.dravanix.client.rest.call.UserInvitePostApiCall;
import com.dravanix.client.rest.call.UserPhoneVerifyPostApiCall;
import com.dravanix.client.rest.call.UserPutApiCall;
import com.dravanix.client.rest.composite.ChangePasswordComposite;
import com.dravanix.client.rest.composite.RegisterUserLoginPasswordAndSecuPassComposite;
import com.dravanix.client.rest.exception.DRAVANIXErrorException;
import com.dravanix.dto.rest.UserREST;
import com.dravanix.model.rest.DRAVANIXPublicKey;
import com.dravanix.model.rest.DRAVANIXUser;
import com.dravanix.util.Assert;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.bouncycastle.crypto.InvalidCipherTextException;

/**
 * Runs user-account tasks carried in intents. Each task reads its parameters from extras, makes
 * blocking API calls and reports the outcome by publishing client events to the intent's event
 * scope. Failures are split into server errors (DRAVANIXErrorException as cause) and connection
 * errors.
 */
public class UserService extends BaseService {

    /**
     * Task names double as case labels in onHandleIntent, so each must stay a compile-time
     * constant and differ from the others.
     */
    private static final String TASK_CHECK_IF_USERS_EXITS = "TASK_CHECK_IF_USERS_EXITS";
    private static final String TASK_CREATE_USER = "TASK_CREATE_USER";
    private static final String TASK_UPDATE_USER = "TASK_UPDATE_USER";
    private static final String TASK_VERIFY_EMAIL = "TASK_VERIFY_EMAIL";
    private static final String TASK_VERIFY_PHONE = "TASK_VERIFY_PHONE";
    private static final String TASK_RESEND_PHONE_VERIFICATION_CODE = "TASK_RESEND_PHONE_VERIFICATION_CODE";
    private static final String TASK_SET_PASSWORD = "TASK_SET_PASSWORD";
    private static final String TASK_INVITE_USER = "TASK_INVITE_USER";
    private static final String TASK_CHANGE_PASSWORD = "TASK_CHANGE_PASSWORD";

    /**
     * Extra key under which every factory stores its task name and from which onHandleIntent reads
     * it back.
     */
    private static final String TASK = "TASK";

    /**
     * Extra keys for task parameters. A factory and its handler must use the same key, e.g.
     * getVerifyPhoneIntent writes PARAM_PHONE_VERIFICATION_CODE and onHandleVerifyPhone reads it.
     */
    private static final String PARAM_USER_LIST = "USER_LIST";
    private static final String PARAM_EXISTING_USERS = "REGISTRATED_USERS";
    private static final String PARAM_NOT_EXISTING_USERS = "NOT_REGISTRATED_USERS";
    private static final String PARAM_USER_EMAIL = "USER_EMAIL";
    private static final String PARAM_USER_PHONE = "USER_PHONE";
    private static final String PARAM_EMAIL_VERIFICATION_TOKEN = "EMAIL_VERIFICATION_TOKEN";
    private static final String PARAM_USER_UUID = "USER_UUID";
    private static final String PARAM_PHONE_VERIFICATION_CODE = "PARAM_PHONE_VERIFICATION_CODE";
    private static final String PARAM_USER = "USER";
    private static final String PARAM_NEW_PASSWORD = "NEW_PASSWORD";
    private static final String PARAM_OLD_PASSWORD = "OLD_PASSWORD";
    private static final String PARAM_USER_INVITE_EMAIL = "PARAM_USER_INVITE_EMAIL";
    private static final String PARAM_USER_EMAILS = "USER_EMAILS";
    private static final String PARAM_USER_INVITE_SUCCESSFUL = "USER_INVITE_SUCCESSFUL";
    private static final String PARAM_INVITE_REGISTER_STATE = "PARAM_INVITE_REGISTER_STATE";
    private static final String PARAM_CHANGE_PASSWORD_SUCCESSFUL = "CHANGE_PASSWORD_SUCCESSFUL";


    final static private String TAG = AndroidClientContext.getTag(UserService.class);

    protected SharedPreferences prefs;

    /**
     * Every factory starts from this intent. The scope is stored under a literal key rather than
     * one of the constants above, and each handler obtains its scope from the intent through
     * getEventScope.
     */
    private static Intent getBaseIntent(Context c, ClientEventScope eventScope){
        Intent intent = new Intent(c,UserService.class);
        intent.putExtra("EVENT_SCOPE", eventScope);
        return intent;
    }

    /**
     * The list must not be null. It is copied into a String array because the handler reads it
     * with getStringArrayExtra. An empty list yields a check event with two empty lists.
     */
    public static Intent getCheckIfUsersExitIntent(Context c, ArrayList<String> emails, ClientEventScope eventScope){
        Intent intent = getBaseIntent(c, eventScope);
        intent.putExtra(TASK, TASK_CHECK_IF_USERS_EXITS);
        String[] emailsToCheck = emails.toArray(new String[0]);
        intent.putExtra(PARAM_USER_LIST, emailsToCheck);
        return intent;
    }
    /**
     * Leaves PARAM_USER_PHONE unset, so onHandleCreateUser reads null and sends the new user with
     * a null phone.
     */
    public static Intent getCreateUserIntent(Context c, String email, ClientEventScope eventScope){
        Intent intent = getBaseIntent(c, eventScope);
        intent.putExtra(TASK, TASK_CREATE_USER);
        intent.putExtra(PARAM_USER_EMAIL, email);
        return intent;
    }
    /**
     * The handler casts this extra to UserREST outside its try block, so the user passed here must
     * be a UserREST at runtime. Any other DRAVANIXUser ends in a ClassCastException and no event
     * is published.
     */
    public static Intent getUpdateUserIntent(Context c, DRAVANIXUser user, ClientEventScope eventScope){
        Intent intent = getBaseIntent(c, eventScope);
        intent.putExtra(TASK, TASK_UPDATE_USER);
        intent.putExtra(PARAM_USER, user);
        return intent;
    }

    /**
     * Same task as the e-mail-only form, with the phone added so the created user carries both.
     */
    public static Intent getCreateUserIntent(Context c, String email, String phone, ClientEventScope eventScope){
        Intent intent = getBaseIntent(c, eventScope);
        intent.putExtra(TASK, TASK_CREATE_USER);
        intent.putExtra(PARAM_USER_EMAIL, email);
        intent.putExtra(PARAM_USER_PHONE,phone);

        return intent;
    }

    public static Intent getVerifyEmailIntent(Context c, String uuid, String emailVerificationToken, ClientEventScope eventScope){
        Intent intent = getBaseIntent(c, eventScope);
        intent.putExtra(TASK, TASK_VERIFY_EMAIL);
        intent.putExtra(PARAM_USER_UUID,uuid);
        intent.putExtra(PARAM_EMAIL_VERIFICATION_TOKEN, emailVerificationToken);

        return intent;
    }

    public static Intent getVerifyPhoneIntent(Context c, String verificationCode, ClientEventScope eventScope){
        Intent intent = getBaseIntent(c, eventScope);
        intent.putExtra(TASK, TASK_VERIFY_PHONE);
        intent.putExtra(PARAM_PHONE_VERIFICATION_CODE, verificationCode);

        return intent;
    }

    public static Intent getResendPhoneVerificationCodeIntent(Context c, ClientEventScope eventScope){
        Intent intent = getBaseIntent(c, eventScope);
        intent.putExtra(TASK, TASK_RESEND_PHONE_VERIFICATION_CODE);
        return intent;
    }

    /**
     * The handler casts this extra only to DRAVANIXUser, so any serializable DRAVANIXUser works
     * here.
     */
    public static Intent getSetPasswordIntent(Context c, DRAVANIXUser user, String newPassword, ClientEventScope eventScope){
        Intent intent = getBaseIntent(c, eventScope);
        intent.putExtra(TASK, TASK_SET_PASSWORD);
        intent.putExtra(PARAM_USER, user);
        intent.putExtra(PARAM_NEW_PASSWORD,newPassword);
        return intent;
    }

    /**
     * Single-address form. onHandleInviteUser checks PARAM_USER_EMAIL before PARAM_USER_EMAILS and
     * wraps this address in a one-element array.
     */
    public static Intent getInviteUserIntent(Context c, String userEmail, ClientEventScope eventScope){
        Intent intent = getBaseIntent(c, eventScope);
        intent.putExtra(TASK, TASK_INVITE_USER);
        intent.putExtra(PARAM_USER_EMAIL,userEmail);
        return intent;
    }
    /**
     * Multi-address form, used by the handler only when no single address extra is present.
     */
    public static Intent getInviteUserIntent(Context c, String[] userEmails, ClientEventScope eventScope){
        Intent intent = getBaseIntent(c, eventScope);
        intent.putExtra(TASK, TASK_INVITE_USER);
        intent.putExtra(PARAM_USER_EMAILS,userEmails);
        return intent;
    }

    /**
     * Only the two passwords travel in the intent; the handler fetches the logged-in user itself
     * before changing the password.
     */
    public static Intent getChangePasswordIntent(Context c, String newPassowrd, String oldPassword, ClientEventScope eventScope){
        Intent intent = getBaseIntent(c, eventScope);
        intent.putExtra(TASK, TASK_CHANGE_PASSWORD);
        intent.putExtra(PARAM_NEW_PASSWORD,newPassowrd);
        intent.putExtra(PARAM_OLD_PASSWORD, oldPassword);
        return intent;
    }

    public UserService(String name) {
        super(name);
    }
    /**
     * Names the worker after the class's simple name.
     */
    public UserService() {
        super(UserService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent){
        // A missing TASK extra gives null, and switching on a null String throws
        // NullPointerException. An unknown task name matches no case and the intent is dropped
        // without any event.
        String task = intent.getStringExtra(TASK);

        switch (task) {
            case TASK_CHECK_IF_USERS_EXITS:
                onHandleCheckIfUsersExitTask(intent);
                break;
            case TASK_CREATE_USER:
                onHandleCreateUser(intent);
                break;
            case TASK_UPDATE_USER:
                onHandleUpdateUser(intent);
                break;
            case TASK_VERIFY_EMAIL:
                onHandleVerifyEmail(intent);
                break;
            case TASK_VERIFY_PHONE:
                onHandleVerifyPhone(intent);
                break;
            case TASK_RESEND_PHONE_VERIFICATION_CODE:
                onHandleResendPhoneVerificationCode(intent);
                break;
            case TASK_SET_PASSWORD:
                onHandleSetPassword(intent);
                break;
            case TASK_INVITE_USER:
                onHandleInviteUser(intent);
                break;
            case TASK_CHANGE_PASSWORD:
                onHandleChangePassword(intent);
                break;
        }
    }

    private void onHandleChangePassword(Intent intent) {
        ClientEventScope eventScope = getEventScope(intent);
        try {
            // The current user is fetched first, so a failure here also skips the password change
            // and lands in the catch below. A null result would throw NullPointerException on
            // setLanguage; that has no cause and is reported as a connection error.
            UserGetApiCall userGetApiCall = new UserGetApiCall();
            UserREST loggedInUser = (UserREST) getClientContext().executeApiCallSynchronous(userGetApiCall);
            loggedInUser.setLanguage(Locale.getDefault().getLanguage());
            String newPassword = intent.getStringExtra(PARAM_NEW_PASSWORD);
            String oldPassword = intent.getStringExtra(PARAM_OLD_PASSWORD);

            ChangePasswordComposite changePasswordComposite = new ChangePasswordComposite(loggedInUser, newPassword, oldPassword);
            boolean isSuccessfulCall = getClientContext().executeCompositeSynchronous(changePasswordComposite);
            // The composite's boolean becomes the event's flag. A false result still publishes the
            // username and new password, but with the flag unset.
            publishChangePasswordWasSuccessful(isSuccessfulCall, eventScope,loggedInUser.getUsername(),newPassword);
        }catch(Exception e){
            // Server-side rejections arrive wrapped, so the cause is inspected rather than the
            // exception itself. A DRAVANIXErrorException or InvalidCipherTextException cause becomes
            // a password error that carries that cause, and anything else becomes a connection
            // error.
            if (e.getCause() != null && (DRAVANIXErrorException.class.isAssignableFrom(e.getCause().getClass()) ||
                    InvalidCipherTextException.class.isAssignableFrom(e.getCause().getClass()))){
                Log.e(TAG,"Error changing password",e);
                if(Exception.class.isAssignableFrom(e.getCause().getClass())) {
                    publishChangePasswordError(eventScope, (Exception) e.getCause());
                }else{
                    publishChangePasswordError(eventScope, null);
                }
            }else{
                Log.e(TAG,"Unexpected error changing password",e);
                publishConnectionErrorEvent(eventScope,e);
            }

        }
    }

    private void onHandleCreateUser(Intent intent) {
        ClientEventScope eventScope = getEventScope(intent);
        String email = intent.getStringExtra(PARAM_USER_EMAIL);
        String phone = intent.getStringExtra(PARAM_USER_PHONE);
        UserREST userRest = new UserREST();
        // Language comes from the device's default locale, e.g. "de" on a device set to German.
        userRest.setLanguage(Locale.getDefault().getLanguage());
        userRest.setEmail(email);
        userRest.setPhone(phone);
        UserCreatePostApiCall userCreatePostApiCall = new UserCreatePostApiCall(userRest);
        try {
            DRAVANIXUser user = getClientContext().executeApiCallSynchronous(userCreatePostApiCall);
            if (user == null) {
                throw new IllegalStateException("Server responded with empty object");
            }
            // Only a non-null server user gets here; its uuid goes into the event together with
            // the requested e-mail.
            publishCreateUserWasSuccessful(user.getUuid(), email, eventScope);
        }catch(Exception e){
            // A null user from the server raises IllegalStateException, which has no cause. This
            // check sends that case to the connection-error branch instead of reporting it as an
            // existing user. Any DRAVANIXErrorException cause is reported as "already exists",
            // whatever the server's actual reason was.
            if(e.getCause() != null && DRAVANIXErrorException.class.isAssignableFrom(e.getCause().getClass())){
                publishCreateUserAlreadyExists(email, eventScope);
            }else{
                Log.e(TAG,"Unexpected error creating user",e);
                publishConnectionErrorEvent(eventScope,e);
            }
        }
    }

    private void onHandleUpdateUser(Intent intent) {
        ClientEventScope eventScope = getEventScope(intent);
        UserREST user = (UserREST)intent.getSerializableExtra(PARAM_USER);
        UserPutApiCall userUpdateApiCall = new UserPutApiCall(user);
        try{
            DRAVANIXUser respondUser = getClientContext().executeApiCallSynchronous(userUpdateApiCall);
            // The event carries the user returned by the server, not the one read from the intent.
            publishUserUpdateWasSuccessful(respondUser, eventScope);
        }catch(Exception e){
            if(DRAVANIXErrorException.class.isAssignableFrom(e.getCause().getClass())){
                Log.e(TAG,"Error updating user",e);
                publishUserUpdateError(eventScope);
            }else{
                Log.e(TAG,"Unexpected error updating user",e);
                publishConnectionErrorEvent(eventScope,e);
            }
        }
    }

    private void onHandleVerifyEmail(Intent intent) {
        IAndroidClientContext clientContext = getClientContext();
        // Logout runs before the verification call and outside the try, so anything it throws
        // escapes without an event being published.
        clientContext.logoutFromServer();

        ClientEventScope eventScope = getEventScope(intent);
        String emailVerificationToken = intent.getStringExtra(PARAM_EMAIL_VERIFICATION_TOKEN);
        UserEmailVerifyPostApiCall userEmailVerifyApiCall = new UserEmailVerifyPostApiCall(emailVerificationToken);

        try{
            DRAVANIXUser user = clientContext.executeApiCallSynchronous(userEmailVerifyApiCall);
            // If the assertion rejects a null user, its exception goes through the same cause test
            // below as any call failure.
            Assert.notNull(user,"Server returns null by email verification");
            publishVerifyEmailSuccessful(user, eventScope);
        }catch(Exception e){
            if(e.getCause() != null && DRAVANIXErrorException.class.isAssignableFrom(e.getCause().getClass())){
                Log.e(TAG,"Error verifying e-mail",e);
                publishVerifyEmailError(eventScope);
            }else{
                Log.e(TAG,"Unexpected error verifying e-mail",e);
                publishConnectionErrorEvent(eventScope,e);
            }
        }
    }

    private void onHandleVerifyPhone(Intent intent) {
        IAndroidClientContext clientContext = getClientContext();
        ClientEventScope eventScope = getEventScope(intent);
        String verificationCode = intent.getStringExtra(PARAM_PHONE_VERIFICATION_CODE);
        UserPhoneVerifyPostApiCall verifyPhonePostApiCall = new UserPhoneVerifyPostApiCall(verificationCode);

        try {
            // The call's result is ignored. Returning without an exception is what counts as a
            // verified phone.
            clientContext.executeApiCallSynchronous(verifyPhonePostApiCall);
            publishVerifyPhoneSuccessful(eventScope);
        } catch (Exception e) {
            if (DRAVANIXErrorException.class.isAssignableFrom(e.getCause().getClass())) {
                Log.e(TAG, "Error verifying phone", e);
                publishVerifyPhoneError(eventScope);
            } else {
                Log.e(TAG, "Unexpected error verifying phone", e);
                publishConnectionErrorEvent(eventScope, e);
            }
        }
    }

    private void onHandleResendPhoneVerificationCode(Intent intent) {
        IAndroidClientContext iAndroidClientContext = getClientContext();
        ClientEventScope eventScope = getEventScope(intent);
        PhoneTokenSendApiCall phoneTokenSendApiCall = new PhoneTokenSendApiCall();
        try {
            boolean isSuccessfulSent = iAndroidClientContext.executeApiCallSynchronous(phoneTokenSendApiCall);
            // A false result and a server-side rejection publish the same error event, so
            // receivers cannot tell them apart.
            if(isSuccessfulSent){
                publishResendPhoneVerificationCodeSuccessful(eventScope);
            }else{
                publishResendPhoneVerificationCodeError(eventScope);
            }
        } catch (Exception e) {
            if (DRAVANIXErrorException.class.isAssignableFrom(e.getCause().getClass())) {
                Log.e(TAG, "Error resending SMS token", e);
                publishResendPhoneVerificationCodeError(eventScope);
            } else {
                Log.e(TAG, "Unexpected error resending SMS token", e);
                publishConnectionErrorEvent(eventScope, e);
            }
        }
    }


    private void onHandleSetPassword(Intent intent) {
        ClientEventScope eventScope = getEventScope(intent);
        // Unlike the update task, this extra is only cast to DRAVANIXUser.
        DRAVANIXUser user = (DRAVANIXUser) intent.getSerializableExtra(PARAM_USER);
        String newPassword = intent.getStringExtra(PARAM_NEW_PASSWORD);

        RegisterUserLoginPasswordAndSecuPassComposite registerPasswordApiCall = new RegisterUserLoginPasswordAndSecuPassComposite(user,newPassword);
        try{
            DRAVANIXUser respondUser = getClientContext().executeCompositeSynchronous(registerPasswordApiCall);
            // A null user from the composite is reported with the same error event as a server
            // rejection.
            if(respondUser==null){
                publishSetPasswordError(eventScope);
            }else {
                publishSetPasswordSuccessful(eventScope);
            }
        }catch(Exception e){
            if(DRAVANIXErrorException.class.isAssignableFrom(e.getCause().getClass())){
                Log.e(TAG, "Error setting password", e);
                publishSetPasswordError(eventScope);
            }else{
                Log.e(TAG, "Unexpected error setting password",e);
                publishConnectionErrorEvent(eventScope, e);
            }
        }
    }

    private void onHandleInviteUser(Intent intent) {
        ClientEventScope eventScope = getEventScope(intent);
        String[] usersToInvite = null;
        // A single address wins over an array when both extras are present.
        if(intent.hasExtra(PARAM_USER_EMAIL)){
            String userEmail = intent.getStringExtra(PARAM_USER_EMAIL);
            usersToInvite = new String[]{userEmail};
        }else if(intent.hasExtra(PARAM_USER_EMAILS)){
            usersToInvite = intent.getStringArrayExtra(PARAM_USER_EMAILS);
        }else {
            // Thrown before the try, so no event reaches the scope in this case.
            throw new IllegalArgumentException("emails may not be null");
        }

        // Collects only addresses whose invite call returned. Registered addresses get their own
        // already-exists event inside the loop instead.
        List<String> usersInvitedSucessfully = new ArrayList<>();
        try{
            // Addresses are processed in order, and the first exception ends the loop. Example:
            // for a, b, c with b registered, b gets an already-exists event and the completed
            // event lists a and c. If c's invite fails on the server instead, b's event has been
            // sent, a failure event follows, and a is never reported.
            for(String email : usersToInvite ) {
                // Server errors during the lookup count as not registered, so such an address is
                // invited anyway. Only failures that checkIfUserExist rethrows reach the catch
                // below from here.
                boolean userIsRegistered = checkIfUserExist(email);
                if(userIsRegistered){
                    publishInviteUserAlreadyExists(email, eventScope);
                }else {
                    UserREST user = new UserREST();
                    user.setEmail(email);
                    user.setLanguage(Locale.getDefault().getLanguage());
                    UserInvitePostApiCall userInvitePostApiCall = new UserInvitePostApiCall(user);
                    getClientContext().executeApiCallSynchronous(userInvitePostApiCall);

                    usersInvitedSucessfully.add(email);
                }
            }
        } catch(Exception e){
              if(e.getCause() != null && DRAVANIXErrorException.class.isAssignableFrom(e.getCause().getClass())){
                  Log.e(TAG, "Error inviting user", e);
                  publishInviteUsersFailed(eventScope);
              }else{
                  Log.e(TAG, "Unexpected error inviting user",e);
                  publishConnectionErrorEvent(eventScope,e);
              }
              // Returning here skips the completed event, so addresses invited before the failure
              // are not reported.
              return;
        }
        // When every address was already registered the list is empty, and only the already-exists
        // events are sent.
        if(!usersInvitedSucessfully.isEmpty()){
            publishInviteUsersWasSuccessful(usersInvitedSucessfully,eventScope);
        }

    }
    private void onHandleCheckIfUsersExitTask(Intent intent){
        ClientEventScope clientEventScope = getEventScope(intent);
        // A missing array extra gives null. The loop then throws NullPointerException inside the
        // try, which is reported as a connection error.
        String[] usersToCheck = intent.getStringArrayExtra(PARAM_USER_LIST);

        ArrayList<String> notRegisteredUsers = new ArrayList<>();
        ArrayList<String> registeredUsers = new ArrayList<>();
        try {
            // Each name is looked up separately. Server-side lookup errors fold into the
            // not-registered list, so only a rethrown failure reaches the catch, and then no
            // partial lists are published.
            for (String username : usersToCheck) {
                boolean userIsRegistered = checkIfUserExist(username);
                if (!userIsRegistered) {
                    notRegisteredUsers.add(username);
                } else {
                    registeredUsers.add(username);
                }
            }
            // The check event is always built as successful; a failed check shows up only as the
            // connection-error event.
            publishCheckExistingUsersIntent(notRegisteredUsers,registeredUsers, clientEventScope);
        } catch (Exception e){
            publishConnectionErrorEvent(clientEventScope, e);
        }
    }

    // A user counts as registered when the server has a public key for the e-mail
    private boolean checkIfUserExist(String email){
        boolean userIsRegistered = false;
        KeyPublicEmailGetApiCall keyPublicEmailGetApiCall = new KeyPublicEmailGetApiCall(email);
        // Becomes true only once the call has returned. In the catch it therefore marks a failure
        // raised after the response, such as the null-key assertion, and sends it to the
        // not-registered branch whatever its cause.
        boolean keyReturned = false;
        try {
            DRAVANIXPublicKey publicKey = getClientContext().executeApiCallSynchronous(keyPublicEmailGetApiCall);
            keyReturned = true;
            // A null key fails this assertion and is treated the same as a server
            // error.
            Assert.notNull(publicKey, "Server returns null by request the public key for user " + email + " .");
            userIsRegistered = true;
        }catch(Exception e){
            // Example: a server rejection wrapped with a DRAVANIXErrorException cause yields false
            // here, while a timeout before any response is rethrown to the caller.
            if(keyReturned || (e.getCause() != null && DRAVANIXErrorException.class.isAssignableFrom(e.getCause().getClass()))) {
                Log.e(TAG, "Error checking if user exists", e);
                userIsRegistered = false;
            }else{
                Log.e(TAG,"Unexpected error checking if user exists",e);
                // This compiles without a throws clause because Java's precise rethrow lets e be
                // only the unchecked exceptions the try block can throw. Callers catch it and
                // publish a connection error.
                throw e;
            }
        }
        return userIsRegistered;
    }
    /**
     * The event carries the username and the new password alongside the composite's result flag.
     */
    private void publishChangePasswordWasSuccessful(boolean isSuccessful, ClientEventScope eventScope, String username, String password) {
        ClientEventUserChangePassword event = new ClientEventUserChangePassword(isSuccessful,username,password);
        sendIntent(event, eventScope);
    }
    /**
     * Called from the catch in onHandleChangePassword with the caught exception's cause attached
     * to an unsuccessful event.
     */
    private void publishChangePasswordError(ClientEventScope eventScope, Exception exception) {
        ClientEventUserChangePassword event = new ClientEventUserChangePassword(false,exception);
        sendIntent(event, eventScope);
    }
    private void publishCreateUserWasSuccessful(String uuid, String email,ClientEventScope eventScope){
        ClientEventUserCreate event = new ClientEventUserCreate(true, uuid, email);
        sendIntent(event, eventScope);
    }
    private void publishUserUpdateWasSuccessful(DRAVANIXUser user,ClientEventScope eventScope){
        ClientEventUserUpdated event = new ClientEventUserUpdated(true, user);
        sendIntent(event, eventScope);
    }
    private void publishUserUpdateError(ClientEventScope eventScope){
        ClientEventUserUpdated event = new ClientEventUserUpdated(false);
        sendIntent(event, eventScope);
    }
    /**
     * Keeps the address alongside a false flag and a null uuid, since no user was created.
     */
    private void publishCreateUserAlreadyExists(String email, ClientEventScope eventScope){
        ClientEventUserCreate event = new ClientEventUserCreate(false,null,email);
        sendIntent(event, eventScope);
    }
    private void publishVerifyEmailSuccessful(DRAVANIXUser user, ClientEventScope eventScope){
        ClientEventUserEmailVerify event = new ClientEventUserEmailVerify(true, user);
        sendIntent(event, eventScope);
    }
    private void publishVerifyEmailError(ClientEventScope eventScope){
        ClientEventUserEmailVerify event = new ClientEventUserEmailVerify(false);
        sendIntent(event, eventScope);
    }
    private void publishVerifyPhoneSuccessful(ClientEventScope eventScope){
        ClientEventUserPhoneVerify event = new ClientEventUserPhoneVerify(true);
        sendIntent(event, eventScope);
    }
    private void publishVerifyPhoneError(ClientEventScope eventScope){
        ClientEventUserPhoneVerify event = new ClientEventUserPhoneVerify(false);
        sendIntent(event, eventScope);
    }
    private void publishResendPhoneVerificationCodeSuccessful(ClientEventScope eventScope){
        ClientEventUserResendPhoneVerificationCode event = new ClientEventUserResendPhoneVerificationCode(true);
        sendIntent(event, eventScope);
    }
    private void publishResendPhoneVerificationCodeError(ClientEventScope eventScope){
        ClientEventUserResendPhoneVerificationCode event = new ClientEventUserResendPhoneVerificationCode(false);
        sendIntent(event, eventScope);
    }
    private void publishSetPasswordSuccessful(ClientEventScope eventScope){
        ClientEventUserSetPassword event = new ClientEventUserSetPassword(true);
        sendIntent(event, eventScope);
    }
    private void publishSetPasswordError(ClientEventScope eventScope){
        ClientEventUserSetPassword event = new ClientEventUserSetPassword(false);
        sendIntent(event, eventScope);
    }
    private void publishInviteUserAlreadyExists(String email, ClientEventScope eventScope){
        ClientEventUserInviteAlreadyExists event = new ClientEventUserInviteAlreadyExists(email);
        sendIntent(event, eventScope);
    }
    private void publishInviteUsersWasSuccessful(List<String> emails, ClientEventScope eventScope){
        // Built through the event's success factory with the list of invited addresses.
        ClientEventUserInviteCompleted event = ClientEventUserInviteCompleted.instanceForSuccess(emails);
        sendIntent(event, eventScope);
    }
    private void publishInviteUsersFailed(ClientEventScope eventScope){
        // Carries no addresses, so receivers learn only that the batch stopped.
        ClientEventUserInviteCompleted event = ClientEventUserInviteCompleted.instanceForFailure();
        sendIntent(event, eventScope);
    }

    /**
     * Parameter order differs from the event constructor: not-existing users come first here, but
     * the constructor takes existing users first. Changing either order without the other swaps
     * the two lists in the event.
     */
    private void publishCheckExistingUsersIntent(ArrayList<String> notExistingUsers,ArrayList<String> existingUsers, ClientEventScope eventScope){
        ClientEventUserCheck event = new ClientEventUserCheck(true, existingUsers, notExistingUsers);
        sendIntent(event, eventScope);
    }
}
