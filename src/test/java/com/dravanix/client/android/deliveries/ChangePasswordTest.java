/*
 * Each test registers the account, logs in with the current password and opens the change-password
 * screen from settings. change() fills the three fields and presses next, and error() reads a
 * field's error text. One test really changes the password, stores the new one in the static field
 * for later tests, and checks that the old one is refused on the lock screen. The other tests
 * check rejected input, and that the progress indicator is left hidden.
 */
package com.dravanix.client.android.deliveries;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.dravanix.client.android.deliveries.ui.fragment.ChangePasswordFragment;
import com.dravanix.client.android.deliveries.ui.fragment.SettingsFragment;
import com.dravanix.client.android.sdk.control.manager.KeyManager;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Changing the password from the settings: the private key is re-encrypted on the server,
 * the new password logs in and the old one no longer does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class ChangePasswordTest {

    private static final String EMAIL = "chris@company.example";

    @ClassRule
    public static final StubServerRule standIn = new StubServerRule();
    /** The account's password; a test that changes it updates this. */
    private static String password = "Password1";

    private AppLauncher launcher;

    @Before
    public void openChangePassword() {
        // The account is given the current value of password, which the change test replaces once
        // the change succeeds.
        standIn.registerOnce(EMAIL, "+49301000005", password);
        launcher = LockScreen.startAndLogIn(standIn.server(), EMAIL, password);
        launcher.click(R.id.dashboard_settings);
        // The storage info is shown before going on, so its answer never meets a screen already left.
        launcher.waitFor(" used");
        launcher.click(R.id.settings_change_password);
        launcher.runUntil(() -> launcher.activity().getCurrentContentFragment() instanceof ChangePasswordFragment, 10000);
    }

    @After
    public void logOut() {
        launcher.activity().onLogout();
        launcher.stop();
    }

    @Test
    public void changesThePasswordSoOnlyTheNewOneLogsIn() throws Exception {
        // Kept so the lock screen can be tried with it after the change.
        String oldPassword = password;
        String newPassword = "Changed22";
        change(oldPassword, newPassword, newPassword);

        launcher.waitForDialog("Your password has been changed.");
        // Updated as soon as the change is confirmed, so the setup of the following tests logs in
        // with the new password even if an assertion below fails.
        password = newPassword;
        // The re-login decrypts the private key the server now holds with the new password.
        assertNotNull(KeyManager.getInstance(launcher.activity()).getPrivateKey());
        launcher.answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(launcher.activity().getCurrentContentFragment() instanceof SettingsFragment);

        launcher.click(R.id.settings_logout);
        // After logging out, the old password is entered on the lock screen, and the failure
        // dialog shows it no longer logs in.
        LockScreen.enter(launcher, EMAIL, oldPassword);
        launcher.waitForDialog("Login failed. Please check your e-mail address and password.");
        launcher.answer(DialogInterface.BUTTON_POSITIVE);

        LockScreen.logIn(launcher, EMAIL, newPassword);
    }

    @Test
    public void aWrongOldPasswordIsShownOnItsField() {
        change("Wrong1234", "Changed33", "Changed33");

        // This error appears only after an asynchronous check, unlike the immediate checks in the
        // next test, so it is polled for up to a minute.
        launcher.runUntil(() -> error(R.id.change_password_old_input) != null, 60000);
        assertEquals("The current password is wrong.", error(R.id.change_password_old_input));
        assertEquals(View.INVISIBLE, launcher.view(R.id.change_password_progress).getVisibility());
    }

    @Test
    public void theNewPasswordIsCheckedBeforeAnythingIsSent() {
        // Each of these cases is rejected at once, so the error is read straight after the click
        // with no waiting.
        change(password, "Changed44", "Changed45");
        assertEquals("The passwords do not match.", error(R.id.change_password_secondary_input));

        change(password, password, password);
        assertEquals("The new password must differ from the current one.", error(R.id.change_password_primary_input));

        // Differs from the accepted Changed22 form only by lacking an upper-case letter.
        change(password, "changed44", "changed44");
        assertEquals("The password does not follow the password rules.", error(R.id.change_password_primary_input));

        // Prefixed so that it looks like an accepted password apart from containing the account's
        // e-mail address.
        change(password, "X1" + EMAIL, "X1" + EMAIL);
        assertEquals("The password does not follow the password rules.", error(R.id.change_password_primary_input));

        // None of the four cases started a request, so the progress indicator stayed hidden.
        assertEquals(View.INVISIBLE, launcher.view(R.id.change_password_progress).getVisibility());
    }

    private void change(String oldPassword, String newPassword, String repeated) {
        launcher.type(R.id.change_password_old_input, oldPassword);
        launcher.type(R.id.change_password_primary_input, newPassword);
        launcher.type(R.id.change_password_secondary_input, repeated);
        // The button works once all fields are filled and the config profile (the rule) is loaded.
        launcher.runUntil(() -> launcher.view(R.id.change_password_next).hasOnClickListeners(), 30000);
        launcher.click(R.id.change_password_next);
    }

    /**
     * Returns the error as a String, or null when the field has none, so assertEquals compares
     * plain text.
     */
    private String error(int field) {
        CharSequence error = ((EditText) launcher.view(field)).getError();
        return error == null ? null : error.toString();
    }
}
