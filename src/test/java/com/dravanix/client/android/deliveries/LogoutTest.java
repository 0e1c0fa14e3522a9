/*
 * Checks in one test everything that logging out from the dashboard undoes. It logs in with
 * remember-password ticked, which needs the device's secure screen lock set first, and writes a
 * file into the app's files folder. It then taps log out and asserts that the session, the user,
 * the stored login data, the key and the whole folder are gone. Finally a process restart must
 * stop at the lock screen with only the address filled in.
 */
package com.dravanix.client.android.deliveries;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.dravanix.client.android.sdk.AndroidClientContext;
import com.dravanix.client.android.sdk.control.manager.KeyManager;
import com.dravanix.client.android.sdk.utils.FileUtils;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Logging out from the dashboard ends the session, clears the keys and the downloaded files
 * on the device and shows the lock screen; the next start asks for the password again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class LogoutTest {

    private static final String EMAIL = "otto@company.example";
    private static final String PASSWORD = "Logout123";

    @ClassRule
    public static final StubServerRule standIn = new StubServerRule();

    @Test
    public void logOutEndsTheSessionClearsKeysAndFilesAndLocksTheApp() throws Exception {
        Accounts.register(standIn.server(), EMAIL, "+49301234701", PASSWORD);
        DeviceKeyStore.secureScreenLock();
        AppLauncher launcher = new AppLauncher(standIn.server().getBaseUrl());
        launcher.start(null);
        // restart() leaves the first-start screen for the lock screen, where the remember box
        // lives.
        launcher.restart();
        launcher.click(R.id.authorization_keep_logged_in);
        LockScreen.logIn(launcher, EMAIL, PASSWORD);
        KeyManager keys = KeyManager.getInstance(AppLauncher.app());
        // Login data is stored because the box was ticked; logout must remove it.
        assertTrue(keys.isLoginDataSet());
        File download = new File(FileUtils.getPathToFilesFolder(AppLauncher.app()), "a1/report.pdf");
        // mkdirs must create the subfolder, so it did not exist before the test.
        assertTrue(download.getParentFile().mkdirs());
        Files.write(download.toPath(), "attachment".getBytes(StandardCharsets.UTF_8));

        launcher.click(R.id.dashboard_log_out);
        assertTrue(LockScreen.isShown(launcher));
        assertNull(launcher.activity().getCurrentContentFragment());
        assertFalse(AndroidClientContext.getInstance().isUserLoggedIn());
        assertNull(AndroidClientContext.getInstance().getUser());
        assertFalse(keys.isLoginDataSet());
        assertNull(keys.getSecuPassKey());
        // The whole files folder is removed, not only the file in it.
        assertFalse(new File(FileUtils.getPathToFilesFolder(AppLauncher.app())).exists());

        // Nothing is left to log in with on the next start: the lock screen asks for the password.
        launcher.restartProcess();
        assertTrue(LockScreen.isShown(launcher));
        // The address stays filled in, while the password field is empty.
        assertEquals(EMAIL, ((EditText) launcher.view(R.id.authorization_login)).getText().toString());
        assertEquals("", ((EditText) launcher.view(R.id.authorization_password)).getText().toString());
        assertFalse(AndroidClientContext.getInstance().isUserLoggedIn());
    }
}
