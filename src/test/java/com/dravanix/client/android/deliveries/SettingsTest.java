/*
 * Checks the settings screen reached from the dashboard: storage use against a quota set once for
 * the class, plan and version, the remember-password switch, the legal notice page and the links
 * handed to other apps. Setup registers the user once, logs in, opens settings and waits for the
 * storage line. This wait means the server's storage answer is already on screen before a test
 * moves on. Teardown logs out and stops the launcher. Config in the feedback test is the app's
 * class in this package, which is why the Robolectric annotation above is written fully qualified.
 */
package com.dravanix.client.android.deliveries;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ProgressBar;

import com.dravanix.client.android.deliveries.ui.fragment.SettingsFragment;
import com.dravanix.client.android.deliveries.ui.fragment.WebViewFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * The settings screen, reached from the dashboard: storage and plan from the stand-in, the
 * remember-password switch, the legal notice and the links handed to the system.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = HostApp.class)
public class SettingsTest {

    private static final String EMAIL = "sven@company.example";
    private static final String PASSWORD = "Settings1";

    @ClassRule
    public static final StubServerRule standIn = new StubServerRule();

    private AppLauncher launcher;

    @BeforeClass
    public static void setQuota() {
        // 4 MB for every test in the class, shown below as "of 4 MB".
        standIn.server().setQuota(4L * 1024 * 1024);
    }

    @Before
    public void openSettings() {
        standIn.registerOnce(EMAIL, "+49301000004", PASSWORD);
        launcher = LockScreen.startAndLogIn(standIn.server(), EMAIL, PASSWORD);
        launcher.click(R.id.dashboard_settings);
        // The storage info is shown before going on, so its answer never meets a screen already left.
        launcher.waitFor(" used");
    }

    @After
    public void logOut() {
        launcher.activity().onLogout();
        launcher.stop();
    }

    @Test
    public void settingsShowStorageQuotaPlanAndVersion() {
        // A fresh account has used nothing yet.
        launcher.waitFor("0.0 B of 4 MB used");
        launcher.click(R.id.settings_done);
        launcher.click(R.id.dashboard_create_mail);
        // The user mails themself so the 1 MiB attachment counts toward their storage.
        Mails.fill(launcher, EMAIL, null, null, "Storage", "One megabyte");
        Mails.attach(launcher, AppLauncher.addFile("data.bin", new byte[1024 * 1024]));
        Mails.send(launcher);
        launcher.click(R.id.send_message_finish);
        launcher.click(R.id.dashboard_settings);

        launcher.waitFor("1 MB of 4 MB used");
        // 1 MB of 4 MB is a quarter, so the bar reads 25.
        assertEquals(25, ((ProgressBar) launcher.view(R.id.settings_storage_info_progress)).getProgress());
        launcher.waitFor("Stand-in");
        assertTrue(launcher.screen().contains("1.1.0"));
    }

    @Test
    public void rememberPasswordNeedsASecureScreenLock() {
        CheckBox remember = launcher.view(R.id.settings_remember_password);
        launcher.click(R.id.settings_remember_password);

        // Without a secure screen lock the switch shows this message and stays unchecked.
        launcher.waitForDialog("To remember your password, first set up a secure screen lock on this device.");
        assertFalse(remember.isChecked());
    }

    @Test
    public void rememberPasswordIsOfferedAgainOnTheLockScreen() {
        DeviceKeyStore.secureScreenLock();
        CheckBox remember = launcher.view(R.id.settings_remember_password);
        launcher.click(R.id.settings_remember_password);
        assertTrue(remember.isChecked());
        // An empty dialog text means no dialog was shown once a secure lock exists.
        assertEquals("", launcher.dialog());

        launcher.click(R.id.settings_logout);
        // Logging out leads to the lock screen with keep-logged-in already ticked.
        assertTrue(LockScreen.isShown(launcher));
        assertTrue(((CheckBox) launcher.view(R.id.authorization_keep_logged_in)).isChecked());
    }

    @Test
    public void legalNoticeShowsTheNoticeFromTheAppsAssets() throws Exception {
        launcher.click(R.id.settings_legal_notice);

        assertTrue(launcher.activity().getCurrentContentFragment() instanceof WebViewFragment);
        WebView web = launcher.view(R.id.legal_notice_webview);
        // The shadow reports the last URL the WebView was told to load.
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals("file:///android_asset/NOTICE.html", url);
        // The URL's last segment is opened from the app's assets, proving the page exists and
        // holds the notice heading.
        try (InputStream notice = AppLauncher.app().getAssets().open(Uri.parse(url).getLastPathSegment())) {
            assertTrue(new String(notice.readAllBytes(), StandardCharsets.UTF_8).contains("<h1>Legal notice</h1>"));
        }

        launcher.click(R.id.legal_notice_back);
        assertTrue(launcher.activity().getCurrentContentFragment() instanceof SettingsFragment);
    }

    @Test
    public void termsPrivacyFaqAndFeedbackAreHandedToTheSystem() {
        // Each link starts an ACTION_VIEW intent with its URL; getNextStartedActivity takes the
        // started intents one at a time in order.
        launcher.click(R.id.settings_eula);
        assertView("https://company.example/eula", shadowOf(launcher.activity()).getNextStartedActivity());
        launcher.click(R.id.settings_privacy);
        assertView("https://company.example/privacy", shadowOf(launcher.activity()).getNextStartedActivity());
        launcher.click(R.id.settings_faq);
        assertView("https://company.example/faq", shadowOf(launcher.activity()).getNextStartedActivity());

        launcher.click(R.id.settings_feedback);
        // Feedback is wrapped in a chooser whose inner intent is an ACTION_SENDTO mailto.
        Intent chooser = shadowOf(launcher.activity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Send feedback with", String.valueOf(chooser.getCharSequenceExtra(Intent.EXTRA_TITLE)));
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // Decoding turns escaped newlines back into real ones, so the body lines can be compared
        // as plain text.
        String uri = Uri.decode(mail.getDataString());
        assertTrue(uri, uri.startsWith("mailto:" + Config.FEEDBACK_EMAIL + "?subject=Feedback&body="));
        assertTrue(uri, uri.contains("\nApp: Secure Mail\nVersion: 1.1.0 (30)\nDevice: "));
    }

    /**
     * Checks only the action and the data string of a started intent.
     */
    private static void assertView(String url, Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }
}
