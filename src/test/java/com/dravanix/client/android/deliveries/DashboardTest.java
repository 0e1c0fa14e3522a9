/*
 * Walks the dashboard of a freshly logged-in account in one test. It checks the shown e-mail, then
 * opens compose and goes back. It opens settings and returns with done, and presses invite to
 * inspect the contact-pick intent the activity started. It finally logs out to the lock screen
 * with no content fragment left.
 */
package com.dravanix.client.android.deliveries;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.ContactsContract;
import android.widget.TextView;

import com.dravanix.client.android.deliveries.ui.fragment.CreateMessageFragment;
import com.dravanix.client.android.deliveries.ui.fragment.DashboardFragment;
import com.dravanix.client.android.deliveries.ui.fragment.SettingsFragment;
import com.dravanix.client.android.sdk.AndroidClientContext;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The dashboard after login shows the account and leads to compose, invite (the contact
 * picker), settings and log-out.
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    private static final String EMAIL = "dana@company.example";
    private static final String PASSWORD = "Dashboard1";

    @ClassRule
    public static final StubServerRule standIn = new StubServerRule();

    private AppLauncher launcher;

    @Before
    public void logIn() {
        // Registers the account on the server of standIn, then starts the app and logs in before
        // the test.
        standIn.registerOnce(EMAIL, "+49301000001", PASSWORD);
        launcher = LockScreen.startAndLogIn(standIn.server(), EMAIL, PASSWORD);
    }

    @Test
    public void dashboardShowsTheAccountAndLeadsToComposeInviteSettingsAndLogOut() {
        assertEquals(EMAIL, ((TextView) launcher.view(R.id.dashboard_user_email)).getText().toString());

        launcher.click(R.id.dashboard_create_mail);
        assertTrue(launcher.activity().getCurrentContentFragment() instanceof CreateMessageFragment);
        // As with the storage info below: the config profile is in before the screen is left.
        Mails.ready(launcher);
        launcher.activity().onBackPressed();
        // Runs pending work so the back navigation is complete before the fragment is checked.
        launcher.run();
        assertTrue(launcher.activity().getCurrentContentFragment() instanceof DashboardFragment);

        launcher.click(R.id.dashboard_settings);
        // The storage info is shown before going on, so its answer never meets a screen already left.
        launcher.waitFor(" used");
        assertTrue(launcher.activity().getCurrentContentFragment() instanceof SettingsFragment);
        launcher.click(R.id.settings_done);
        assertTrue(launcher.activity().getCurrentContentFragment() instanceof DashboardFragment);

        launcher.click(R.id.dashboard_invite_user);
        // Invite does not change the fragment; it starts the contact picker, which Robolectric
        // records instead of launching.
        Intent picker = shadowOf(launcher.activity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        // The picker is limited to e-mail contacts through the intent's MIME type.
        assertEquals(ContactsContract.CommonDataKinds.Email.CONTENT_TYPE, picker.getType());

        launcher.click(R.id.dashboard_log_out);
        // Log-out must clear the logged-in state in the SDK context as well as showing the lock
        // screen.
        assertFalse(AndroidClientContext.getInstance().isUserLoggedIn());
        assertTrue(LockScreen.isShown(launcher));
        assertEquals(null, launcher.activity().getCurrentContentFragment());
    }
}
