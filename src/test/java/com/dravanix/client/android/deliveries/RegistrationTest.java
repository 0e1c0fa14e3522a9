/*
 * Drives registration screen by screen from a fresh install: required information, e-mail link,
 * phone code, privacy acceptance, password, key generation, then the dashboard. The e-mail link
 * and phone code are read from the stub server's outbox through message, and the link is opened in
 * the running app with launcher.open. freshInstall resets preferences and the session before each
 * method and creates the launcher; startFirstTime starts it. The small helpers bundle repeated
 * screen steps, and waitForScreen polls the class of the current content fragment.
 */
package com.dravanix.client.android.deliveries;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.dravanix.client.android.deliveries.ui.fragment.DashboardFragment;
import com.dravanix.client.android.deliveries.ui.fragment.registration.RegistrationAcceptLicenseFragment;
import com.dravanix.client.android.deliveries.ui.fragment.registration.RegistrationEnterPasswordFragment;
import com.dravanix.client.android.deliveries.ui.fragment.registration.RegistrationEnterRequiredInformationFragment;
import com.dravanix.client.android.deliveries.ui.fragment.registration.RegistrationGeneratingKeyFragment;
import com.dravanix.client.android.deliveries.ui.fragment.registration.RegistrationKeyGeneratedFragment;
import com.dravanix.client.android.deliveries.ui.fragment.registration.RegistrationVerifyEmailFragment;
import com.dravanix.client.android.deliveries.ui.fragment.registration.RegistrationVerifyPhoneNumberFragment;
import com.dravanix.client.android.sdk.AndroidClientContext;
import com.dravanix.stub.server.OutboxMessage;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Locale;

/**
 * Registration from the first start, driven through the screens as a user would, with the
 * verification link and the phone code taken from the stand-in's outbox; then the mistakes the
 * screens refuse.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class RegistrationTest {

    private static final String PASSWORD = "Secret123";

    @ClassRule
    public static final StubServerRule standIn = new StubServerRule();

    private AppLauncher launcher;

    @Before
    public void freshInstall() {
        // The test methods share the process, and the client context keeps the preferences of the
        // first: each starts as a fresh install, nobody logged in.
        AndroidClientContext.getInstance().getSharedPreferences().edit().clear().commit();
        AndroidClientContext.getInstance().logoutFromServer();
        // Created but not started; startFirstTime starts it.
        launcher = new AppLauncher(standIn.server().getBaseUrl());
    }

    @Test
    public void newUserRegistersFromTheFirstStartAndEndsLoggedInOnTheDashboard() {
        // Each test uses its own address and number because registrations stay on the shared
        // server.
        String email = "ada@company.example";
        String phone = "+49301234501";
        startFirstTime();
        enterRequiredInformation(email, phone);
        verifyEmailAndPhone(email, phone);

        // The privacy box is ticked as soon as the screen shows, before its config profile arrives.
        launcher.view(R.id.registration_verify_phone_number_next).performClick();
        launcher.until(() -> launcher.activity().getCurrentContentFragment() instanceof RegistrationAcceptLicenseFragment, 30000);
        launcher.view(R.id.registration_check_privacy).performClick();
        // Until the profile arrives the next button has no click listener, so the early tick
        // cannot move on yet.
        assertFalse(launcher.view(R.id.registration_accept_license_next).hasOnClickListeners());
        // This text appears once the profile has loaded.
        launcher.waitFor("Please read and accept the privacy policy.");
        // The tick made before loading still counts: next proceeds without ticking again.
        launcher.click(R.id.registration_accept_license_next);
        waitForScreen(RegistrationEnterPasswordFragment.class);

        enterPassword(PASSWORD, PASSWORD);
        // Key generation gets a limit of 120000, four times the usual 30000.
        launcher.runUntil(() -> launcher.activity().getCurrentContentFragment() instanceof RegistrationKeyGeneratedFragment, 120000);
        launcher.waitFor("Your key is ready");

        launcher.click(R.id.registration_key_generated_finish);
        waitForScreen(DashboardFragment.class);
        // Registration ends logged in, without passing the lock screen.
        assertFalse(LockScreen.isShown(launcher));
        assertEquals(email, ((TextView) launcher.view(R.id.dashboard_user_email)).getText().toString());
        assertTrue(AndroidClientContext.getInstance().isUserLoggedIn());
        assertEquals(email, AndroidClientContext.getInstance().getUser().getEmail());
    }

    @Test
    public void firstScreenRefusesAMalformedAddressOrNumberAndARegisteredAddress() {
        // An existing account, so the duplicate check below has something to find.
        Accounts.register(standIn.server(), "taken@company.example", "+49301234502", PASSWORD);
        startFirstTime();

        launcher.type(R.id.registration_enter_req_info_email_input, "ben.company.example");
        launcher.type(R.id.registration_enter_req_info_phone_input, "+49301234503");
        // The unlock button stays disabled here, so validation is triggered through the phone
        // field's keyboard action.
        assertFalse(launcher.view(R.id.registration_enter_req_info_unlock_button).isEnabled());
        launcher.pressKeyboardAction(R.id.registration_enter_req_info_phone_input);
        assertEquals("This is not a valid e-mail address.", error(R.id.registration_enter_req_info_email_input));

        launcher.type(R.id.registration_enter_req_info_email_input, "ben@company.example");
        launcher.type(R.id.registration_enter_req_info_phone_input, "12");
        // The address error clears as soon as a valid address is typed.
        assertNull(error(R.id.registration_enter_req_info_email_input));
        launcher.pressKeyboardAction(R.id.registration_enter_req_info_phone_input);
        assertEquals("This is not a valid phone number.", error(R.id.registration_enter_req_info_phone_input));

        launcher.type(R.id.registration_enter_req_info_email_input, "taken@company.example");
        launcher.type(R.id.registration_enter_req_info_phone_input, "+49301234503");
        // Both fields pass the local checks; the duplicate is only known from the server's answer,
        // hence the wait.
        launcher.click(R.id.registration_enter_req_info_unlock_button);
        launcher.runUntil(() -> error(R.id.registration_enter_req_info_email_input) != null, 30000);
        assertEquals("This e-mail address is already registered.", error(R.id.registration_enter_req_info_email_input));

        // With the address corrected, the same screen moves on to e-mail verification.
        enterRequiredInformation("ben@company.example", "+49301234503");
    }

    @Test
    public void wrongCodeUnacceptedTermsAndPasswordsAgainstTheRuleAreRefusedUntilPutRight() {
        String email = "eve@company.example";
        String phone = "+49301234504";
        startFirstTime();
        enterRequiredInformation(email, phone);
        launcher.open(message(OutboxMessage.EMAIL_VERIFICATION, email).getLink());
        waitForScreen(RegistrationVerifyPhoneNumberFragment.class);

        String code = message(OutboxMessage.PHONE_CODE, phone).getToken();
        // A wrong code derived from the real one: add one, wrap modulo 1000000 and pad to six
        // digits, e.g. 123456 becomes 123457 and 999999 becomes 000000, so it always differs.
        String wrongCode = String.format(Locale.ROOT, "%06d", (Integer.parseInt(code) + 1) % 1000000);
        launcher.type(R.id.registration_verify_phone_number_input, wrongCode);
        launcher.click(R.id.registration_verify_phone_number_next);
        launcher.runUntil(() -> error(R.id.registration_verify_phone_number_input) != null, 30000);
        assertEquals("This code is wrong.", error(R.id.registration_verify_phone_number_input));
        launcher.type(R.id.registration_verify_phone_number_input, code);
        launcher.click(R.id.registration_verify_phone_number_next);
        waitForScreen(RegistrationAcceptLicenseFragment.class);
        launcher.waitFor("Please read and accept the privacy policy.");

        launcher.click(R.id.registration_accept_license_next);
        // Without the privacy tick, next leaves the screen where it is.
        assertTrue(launcher.activity().getCurrentContentFragment() instanceof RegistrationAcceptLicenseFragment);
        launcher.click(R.id.registration_check_privacy);
        launcher.click(R.id.registration_accept_license_next);
        waitForScreen(RegistrationEnterPasswordFragment.class);

        enterPassword(PASSWORD, "Secret124");
        launcher.runUntil(() -> error(R.id.registration_enter_password_secondary_input) != null, 30000);
        // A mismatch is reported on the repeat field.
        assertEquals("The passwords do not match.", error(R.id.registration_enter_password_secondary_input));
        enterPassword("secret123", "secret123");
        // A rule violation is reported at once, without waiting for the server.
        assertEquals("The password does not follow the password rules.", error(R.id.registration_enter_password_primary_input));
        launcher.waitFor("must not contain your e-mail address");
        // Contains the account address with a capital first letter and is still refused.
        enterPassword("Eve@company.example1", "Eve@company.example1");
        assertEquals("The password does not follow the password rules.", error(R.id.registration_enter_password_primary_input));
        assertTrue(launcher.activity().getCurrentContentFragment() instanceof RegistrationEnterPasswordFragment);

        enterPassword(PASSWORD, PASSWORD);
        // The generating screen comes before the generated one.
        waitForScreen(RegistrationGeneratingKeyFragment.class);
        launcher.runUntil(() -> launcher.activity().getCurrentContentFragment() instanceof RegistrationKeyGeneratedFragment, 120000);
    }

    private void startFirstTime() {
        launcher.start(null);
        waitForScreen(RegistrationEnterRequiredInformationFragment.class);
        // Waiting for the phone label as well ensures the screen is fully shown before typing.
        launcher.waitFor("Mobile phone number");
    }

    private void enterRequiredInformation(String email, String phone) {
        launcher.type(R.id.registration_enter_req_info_email_input, email);
        launcher.type(R.id.registration_enter_req_info_phone_input, phone);
        launcher.click(R.id.registration_enter_req_info_unlock_button);
        waitForScreen(RegistrationVerifyEmailFragment.class);
        // The verify screen must show the address just typed.
        launcher.waitFor(email);
    }

    private void verifyEmailAndPhone(String email, String phone) {
        launcher.open(message(OutboxMessage.EMAIL_VERIFICATION, email).getLink());
        waitForScreen(RegistrationVerifyPhoneNumberFragment.class);
        // The code is typed but next is not pressed; callers do that themselves.
        launcher.type(R.id.registration_verify_phone_number_input, message(OutboxMessage.PHONE_CODE, phone).getToken());
    }

    private void enterPassword(String password, String repeated) {
        launcher.type(R.id.registration_enter_password_primary_input, password);
        launcher.type(R.id.registration_enter_password_secondary_input, repeated);
        launcher.click(R.id.registration_enter_password_next);
    }

    private String error(int field) {
        CharSequence error = ((EditText) launcher.view(field)).getError();
        // Null when the field has no error, otherwise plain text for assertEquals.
        return error == null ? null : error.toString();
    }

    private void waitForScreen(Class<?> screen) {
        // isInstance also accepts subclasses of the screen; the limit is 30000.
        launcher.runUntil(() -> screen.isInstance(launcher.activity().getCurrentContentFragment()), 30000);
    }

    /** The newest outbox message of the type to the address or number. */
    private static OutboxMessage message(String type, String to) {
        // The latest outbox message only, so earlier messages to the same address do not
        // interfere.
        return Accounts.latest(standIn.server(), type, to);
    }
}
