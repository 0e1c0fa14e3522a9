/*
 * Tests logging in on the lock screen shown on a later start, against a stub server shared by the
 * class. startLoggedOut resets the session and the KeyManager before each method, then starts the
 * app for the first time. Each test calls restart() to reach the lock screen and types through the
 * LockScreen helpers. The obsolete-version test changes the server's app stage and restores it in
 * a finally block.
 */
package com.dravanix.client.android.deliveries;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.dravanix.client.android.deliveries.ui.fragment.DashboardFragment;
import com.dravanix.client.android.sdk.AndroidClientContext;
import com.dravanix.client.android.sdk.control.manager.KeyManager;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Logging in on the lock screen the app shows on a later start; the failures it reports; the
 * remembered password; the kill switch for an obsolete app version.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class LoginTest {

    private static final String EMAIL = "lena@company.example";
    private static final String PASSWORD = "Login1234";

    @ClassRule
    public static final StubServerRule standIn = new StubServerRule();

    private AppLauncher launcher;

    @Before
    public void startLoggedOut() {
        // The shared server may already hold this account from an earlier method.
        standIn.registerOnce(EMAIL, "+49301234601", PASSWORD);
        // The test methods share the process: each starts with nobody logged in and no password
        // remembered.
        AndroidClientContext.getInstance().logoutFromServer();
        KeyManager keys = KeyManager.getInstance(AppLauncher.app());
        // Without remember-password and with no stored keys, a restart cannot log in by itself and
        // must stop at the lock screen.
        keys.setRememberPassword(false);
        keys.clearKeys();
        launcher = new AppLauncher(standIn.server().getBaseUrl());
        // start(null) is the first start; restart() in each test then brings up the lock screen of
        // a later start.
        launcher.start(null);
    }

    @Test
    public void rightPasswordOnTheLockScreenOfTheNextStartOpensTheDashboard() {
        launcher.restart();
        assertTrue(LockScreen.isShown(launcher));

        LockScreen.logIn(launcher, EMAIL, PASSWORD);
        assertTrue(launcher.activity().getCurrentContentFragment() instanceof DashboardFragment);
        assertEquals(EMAIL, ((TextView) launcher.view(R.id.dashboard_user_email)).getText().toString());
        assertTrue(AndroidClientContext.getInstance().isUserLoggedIn());
    }

    @Test
    public void malformedAddressAndWrongPasswordAreRefusedAndTheUserCanTryAgain() {
        launcher.restart();
        // The address lacks an @; submitting through the password field's keyboard action runs the
        // local check.
        launcher.type(R.id.authorization_login, "lena.company.example");
        launcher.type(R.id.authorization_password, PASSWORD);
        launcher.pressKeyboardAction(R.id.authorization_password);
        assertEquals("This is not a valid e-mail address.", String.valueOf(((EditText) launcher.view(R.id.authorization_login)).getError()));

        // enter() reuses the lock screen that is already open; the wrong password is refused by
        // the server, not locally.
        LockScreen.enter(launcher, EMAIL, "Wrong1234");
        launcher.waitForDialog("Login failed. Please check your e-mail address and password.");
        assertFalse(AndroidClientContext.getInstance().isUserLoggedIn());
        // Dismissing the failure dialog leaves the lock screen in place for another try.
        launcher.answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(LockScreen.isShown(launcher));

        LockScreen.logIn(launcher, EMAIL, PASSWORD);
        assertTrue(AndroidClientContext.getInstance().isUserLoggedIn());
    }

    @Test
    public void rememberedPasswordLogsInOnTheNextStartWhenTheDeviceHasAScreenLock() {
        launcher.restart();
        CheckBox remember = launcher.view(R.id.authorization_keep_logged_in);
        launcher.click(R.id.authorization_keep_logged_in);
        // Without a secure screen lock, ticking the box is refused with this dialog and the box
        // stays unticked.
        launcher.waitForDialog("To remember your password, first set up a secure screen lock on this device.");
        launcher.answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(remember.isChecked());

        // Once the device reports a secure lock, the same tap ticks the box.
        DeviceKeyStore.secureScreenLock();
        launcher.click(R.id.authorization_keep_logged_in);
        assertTrue(remember.isChecked());
        LockScreen.logIn(launcher, EMAIL, PASSWORD);

        // A new process with a remembered password reaches the dashboard without anything being
        // typed.
        launcher.restartProcess();
        launcher.runUntil(() -> launcher.activity().getCurrentContentFragment() instanceof DashboardFragment
                && !LockScreen.isShown(launcher), 60000);
        assertTrue(AndroidClientContext.getInstance().isUserLoggedIn());
    }

    @Test
    public void obsoleteAppVersionIsRefusedWithItsMessage() {
        // Marks this app version obsolete on the server; the finally block sets it back to
        // production so later methods can log in.
        standIn.server().setAppStage("ANDROID", "30", "OBSOLETE");
        try {
            // The stage list is read once a process.
            launcher.restartProcess();
            LockScreen.enter(launcher, EMAIL, PASSWORD);
            launcher.waitForDialog("This version of the app is no longer supported. Please update the app.");
            assertFalse(AndroidClientContext.getInstance().isUserLoggedIn());
            // The refusal keeps the user on the lock screen, not logged in.
            assertTrue(LockScreen.isShown(launcher));
        } finally {
            standIn.server().setAppStage("ANDROID", "30", "PRODUCTION");
        }
    }
}
