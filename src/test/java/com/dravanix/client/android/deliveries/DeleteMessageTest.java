/*
 * Both accounts are registered and the sender is logged in before each test. send() writes a mail
 * from the dashboard, and delete() goes through the confirmation and success dialogs and expects
 * the dashboard. The tests open the mail as its sender, or through the delete link as the
 * recipient, check which buttons the view screen shows, delete, and reopen the link to see the
 * failure dialog. A third test stops the server before deleting and expects the no-connection
 * dialog on the same screen.
 */
package com.dravanix.client.android.deliveries;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import com.dravanix.client.android.deliveries.ui.fragment.DashboardFragment;
import com.dravanix.client.android.deliveries.ui.fragment.ViewMessageFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Deleting a mail from the view screen, as its sender, and from the delete link, as a
 * recipient.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class DeleteMessageTest {

    private static final String SENDER = "dan@company.example";
    private static final String SENDER_PASSWORD = "Sender123";
    private static final String RECIPIENT = "eva@company.example";
    private static final String RECIPIENT_PASSWORD = "Recipient1";

    @ClassRule
    public static final StubServerRule standIn = new StubServerRule();

    private AppLauncher launcher;

    @Before
    public void start() {
        standIn.registerOnce(SENDER, "+49301000401", SENDER_PASSWORD);
        standIn.registerOnce(RECIPIENT, "+49301000402", RECIPIENT_PASSWORD);
        launcher = LockScreen.startAndLogIn(standIn.server(), SENDER, SENDER_PASSWORD);
    }

    @After
    public void logOut() {
        // Pending work is let finish before logging out and stopping the app.
        launcher.settle();
        launcher.activity().onLogout();
        launcher.stop();
    }

    @Test
    public void theSenderDeletesHisMailFromTheViewScreenAndItIsGone() {
        send(SENDER);
        Mails.read(launcher, Mails.link(standIn.server(), SENDER), SENDER, SENDER_PASSWORD);
        assertTrue(launcher.view(R.id.view_message_delete_button).isShown());
        assertFalse(launcher.view(R.id.view_message_reply).isShown());

        delete();

        // After the sender deletes, even the recipient's link fails to load the mail, so the
        // sender's delete removes it for recipients too.
        Mails.open(launcher, Mails.link(standIn.server(), RECIPIENT), RECIPIENT, RECIPIENT_PASSWORD);
        launcher.waitForDialog("Loading failed\nThe message could not be loaded.");
    }

    @Test
    public void theRecipientDeletesHerCopyFromTheDeleteLink() {
        // Passing null adds no blind copy, so only the recipient has the mail.
        send(null);
        String link = Mails.link(standIn.server(), RECIPIENT);
        Mails.read(launcher, link + "/delete", RECIPIENT, RECIPIENT_PASSWORD);
        assertTrue(launcher.screen().contains("Lunch on Friday?"));
        assertTrue(launcher.view(R.id.view_message_delete_button).isShown());
        assertFalse(launcher.view(R.id.view_message_reply).isShown());
        assertFalse(launcher.view(R.id.view_message_replyall).isShown());
        assertTrue(launcher.view(R.id.view_message_forward).isShown());

        delete();

        // After the recipient deletes her own copy, her link reports no access rather than a load
        // failure.
        Mails.open(launcher, link, RECIPIENT, RECIPIENT_PASSWORD);
        launcher.waitForDialog("No access\nYou have no access to this message.");
    }

    @Test
    public void deletingWithoutAConnectionSaysSo() throws Exception {
        send(null);
        Mails.read(launcher, Mails.link(standIn.server(), RECIPIENT) + "/delete", RECIPIENT, RECIPIENT_PASSWORD);
        // The port is kept so the server can be started again on the address the app already uses.
        int port = standIn.server().getPort();
        // With the server down, the confirmation dialog still appears but the delete request fails
        // and the view screen stays current.
        standIn.server().stop();
        try {
            launcher.click(R.id.view_message_delete_button);
            launcher.answer(DialogInterface.BUTTON_POSITIVE);
            launcher.waitForDialog("No connection\nThere is no internet connection. Please try again later.");
            assertTrue(launcher.activity().getCurrentContentFragment() instanceof ViewMessageFragment);
        } finally {
            // The stand-in comes back empty: the next test registers the users again.
            standIn.startAgain(port);
        }
    }

    /** The sender writes to the recipient (and a copy to the address given), then leaves the sent screen. */
    private void send(String bcc) {
        launcher.click(R.id.dashboard_create_mail);
        Mails.fill(launcher, RECIPIENT, null, bcc, "Lunch on Friday?", "Shall we meet at noon?");
        Mails.send(launcher);
        launcher.click(R.id.send_message_finish);
    }

    private void delete() {
        // The first dialog asks for confirmation and the second reports success; both are answered
        // with the positive button.
        launcher.click(R.id.view_message_delete_button);
        launcher.waitForDialog("Delete message\nDelete this message?");
        launcher.answer(DialogInterface.BUTTON_POSITIVE);
        launcher.waitForDialog("Message deleted\nThe message has been deleted.");
        launcher.answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(launcher.activity().getCurrentContentFragment() instanceof DashboardFragment);
    }
}
