/*
 * Registers two accounts and sends one mail with an attachment through the app, keeping the
 * recipient's link in a static field. Each test then starts the stopped app with a link built from
 * it, unlocks as the recipient and checks the compose screen that opens. The reply test also sends
 * the reply and expects the finish button to read Back and close the activity. The last test logs
 * in normally, opens link forms the app does not know from the compose screen, and expects the
 * dashboard.
 */
package com.dravanix.client.android.deliveries;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.dravanix.client.android.deliveries.ui.fragment.DashboardFragment;
import com.dravanix.client.android.deliveries.ui.view.ContactsCompletionView;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;

/**
 * The links MainActivity routes. The mail's reply and forward links open the prefilled compose
 * screen straight after unlocking, and a session begun by a link ends by closing the app; links
 * of no known form leave the user on the dashboard. (View and delete links: ViewMessageTest,
 * DeleteMessageTest; the e-mail verification link: RegistrationTest.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class DeepLinkTest {

    private static final String SENDER = "fay@company.example";
    private static final String SENDER_PASSWORD = "Sender123";
    private static final String RECIPIENT = "gus@company.example";
    private static final String RECIPIENT_PASSWORD = "Recipient1";

    @ClassRule
    public static final StubServerRule standIn = new StubServerRule();
    /** The recipient's new-mail link of the sender's mail with one attachment. */
    private static String link;

    private AppLauncher launcher;

    @Before
    public void sendTheMail() {
        // The accounts and mail are set up only for the first test run; because link is static,
        // the later tests reuse them.
        if (link == null) {
            Accounts.register(standIn.server(), SENDER, "+49301000501", SENDER_PASSWORD);
            Accounts.register(standIn.server(), RECIPIENT, "+49301000502", RECIPIENT_PASSWORD);
            link = Mails.sendFromTheApp(standIn.server(), SENDER, SENDER_PASSWORD, RECIPIENT, null, "Lunch", "Noon at the canteen?",
                    AppLauncher.addFile("menu.txt", "Soup\n".getBytes(StandardCharsets.UTF_8)));
        }
        launcher = new AppLauncher(standIn.server().getBaseUrl());
        // The app was used before and is not running.
        launcher.start(null);
        launcher.stop();
    }

    @After
    public void logOut() {
        // A test that ended by closing the app leaves a finishing activity, and log-out is skipped
        // for it.
        launcher.settle();
        if (!launcher.activity().isFinishing()) {
            launcher.activity().onLogout();
        }
        launcher.stop();
    }

    @Test
    public void theReplyLinkOpensTheReplyAndSendingItClosesTheApp() {
        launcher.start(link + "/reply");
        LockScreen.enter(launcher, RECIPIENT, RECIPIENT_PASSWORD);
        Mails.ready(launcher);
        // A reply is addressed to the original sender and its subject gets the Re: prefix.
        assertEquals(SENDER, ((ContactsCompletionView) launcher.view(R.id.create_message_recipients)).getObjects().get(0).getEmail());
        assertEquals("Re: Lunch", ((EditText) launcher.view(R.id.create_message_subject)).getText().toString());

        // The count of 1 after adding this file shows the original mail's attachment is not
        // carried into the reply.
        Mails.attach(launcher, AppLauncher.addFile("map.txt", "Building B\n".getBytes(StandardCharsets.UTF_8)));
        launcher.waitFor("Attachments: 1");
        Mails.send(launcher);

        // Because the session began with a link, the finish button reads Back and finishes the
        // activity instead of returning to the dashboard.
        assertEquals("Back", ((TextView) launcher.view(R.id.send_message_finish)).getText().toString());
        launcher.click(R.id.send_message_finish);
        assertTrue(launcher.activity().isFinishing());
    }

    @Test
    public void theForwardLinkOpensTheForwardWithTheMailsAttachment() {
        launcher.start(link + "/forward");
        LockScreen.enter(launcher, RECIPIENT, RECIPIENT_PASSWORD);
        Mails.ready(launcher);

        // A forward starts with no recipients but keeps the original mail's attachment.
        assertTrue(((ContactsCompletionView) launcher.view(R.id.create_message_recipients)).getObjects().isEmpty());
        assertEquals("Fwd: Lunch", ((EditText) launcher.view(R.id.create_message_subject)).getText().toString());
        String screen = launcher.screen();
        assertTrue(screen, screen.contains("Attachments: 1\n") && screen.contains("menu.txt"));
    }

    @Test
    public void linksOfNoKnownFormLeaveTheUserOnTheDashboard() {
        launcher.start(null);
        LockScreen.logIn(launcher, RECIPIENT, RECIPIENT_PASSWORD);
        // The part of the link before /mail/ is the prefix from which the other link forms are
        // built.
        String prefix = link.substring(0, link.indexOf("/mail/"));
        // An unknown action after a mail link, a user link with an unknown action, and /mail with
        // no mail part.
        String[] unknown = {
                link + "/archive",
                prefix + "/user/" + "0f0f/verify",
                prefix + "/mail",
        };
        for (String other : unknown) {
            // Compose is opened first in each round so that a return to the dashboard can be seen.
            // A back stack of 1 shows that the link reset navigation rather than stacking another
            // dashboard.
            launcher.click(R.id.dashboard_create_mail);
            Mails.ready(launcher);
            launcher.open(other);
            assertTrue(other, launcher.activity().getCurrentContentFragment() instanceof DashboardFragment);
            assertEquals(other, 1, launcher.activity().getBackStackSize());
            assertFalse(other, LockScreen.isShown(launcher));
        }
    }
}
