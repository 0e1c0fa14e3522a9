package com.dravanix.client.android.deliveries;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ProgressBar;

import com.dravanix.client.android.deliveries.ui.fragment.SendMessageFragment;
import com.dravanix.client.android.deliveries.ui.view.ContactsCompletionView;
import com.dravanix.client.android.sdk.model.Contact;
import com.dravanix.stub.server.OutboxMessage;
import com.dravanix.stub.server.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

/**
 * Composing a mail with recipients and attachments picked on the device and sending it; the
 * recipients get the new-mail link and read it. Branches: unregistered recipients, the attachment
 * rules, the server's quota.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class SendMessageTest {

    private static final String SENDER = "sam@company.example";
    private static final String SENDER_PASSWORD = "Sender123";
    private static final String RECIPIENT = "rita@company.example";
    private static final String RECIPIENT_PASSWORD = "Recipient1";
    private static final String BCC = "bert@company.example";
    private static final String STRANGER = "nora@elsewhere.example";

    /**
     * Every stage label the send screen may report, in the order it must move through them.
     */
    private static final List<String> STAGES = Arrays.asList("Encrypting the text", "Encrypting the attachments", "Sending", "Sent");

    @ClassRule
    public static final StubServerRule standIn = new StubServerRule();

    private AppLauncher launcher;

    @Before
    public void logIn() {
        // registerOnce skips users that an earlier test in this class already registered on the
        // shared server.
        standIn.registerOnce(SENDER, "+49301000101", SENDER_PASSWORD);
        standIn.registerOnce(RECIPIENT, "+49301000102", RECIPIENT_PASSWORD);
        standIn.registerOnce(BCC, "+49301000103", "Blind1234");
        launcher = LockScreen.startAndLogIn(standIn.server(), SENDER, SENDER_PASSWORD);
        launcher.click(R.id.dashboard_create_mail);
    }

    @After
    public void logOut() {
        launcher.settle();
        launcher.activity().onLogout();
        launcher.stop();
    }

    @Test
    public void theRecipientsReadTheTextAndTheAttachmentSent() throws Exception {
        byte[] report = "Quarterly figures\n1,2,3\n".getBytes(StandardCharsets.UTF_8);

        Mails.fill(launcher, RECIPIENT, null, BCC, "Figures", "Here are the figures.");
        Mails.attach(launcher, AppLauncher.addFile("report.txt", report));
        launcher.waitFor("Attachments: 1");
        assertTrue(launcher.screen().contains("report.txt"));
        List<String> stages = Mails.send(launcher);

        // Stages may be skipped but must come from this list and never go back; isInOrder also
        // requires the last one to be "Sent".
        assertTrue(stages.toString(), STAGES.containsAll(stages) && isInOrder(stages));
        // After a finished send the progress bar reads 100000, the finish button is shown and
        // cancel is hidden.
        assertEquals(100000, ((ProgressBar) launcher.view(R.id.send_message_progress)).getProgress());
        assertTrue(launcher.view(R.id.send_message_finish).isShown());
        assertFalse(launcher.view(R.id.send_message_cancel).isShown());
        assertEquals(1, newMails(BCC));

        Mails.read(launcher, Mails.link(standIn.server(), RECIPIENT), RECIPIENT, RECIPIENT_PASSWORD);
        String screen = launcher.screen();
        assertTrue(screen, screen.contains("Figures\n"));
        assertTrue(screen, screen.contains("Here are the figures."));
        assertTrue(screen, screen.contains(SENDER));
        assertTrue(screen, screen.contains("report.txt"));
        assertFalse("Bcc is hidden from the recipients", screen.contains(BCC));
        Intent viewer = Mails.downloadAndOpen(launcher, 0);
        assertArrayEquals(report, Mails.bytes(viewer));
    }

    @Test
    public void aMailWithAnUnregisteredRecipientIsNotSentButOffersTheInvite() {
        // The recipient's count of new-mail messages is taken first, so later checks see only
        // mails this test would add.
        int before = newMails(RECIPIENT);
        // Both addresses go into To as comma-separated text, and the unregistered one raises the
        // invite dialog as soon as it is tokenized.
        Mails.fill(launcher, RECIPIENT + ", " + STRANGER, null, null, "Hello", "Hi both");
        launcher.waitForDialog(STRANGER + " does not use this service yet. Send an invitation?");
        launcher.answer(DialogInterface.BUTTON_NEGATIVE);
        ContactsCompletionView recipients = launcher.view(R.id.create_message_recipients);
        // Token order follows typing order: the registered recipient first, the stranger second.
        assertEquals(Contact.RegisterState.REGISTERED, recipients.getObjects().get(0).getState());
        assertEquals(Contact.RegisterState.NOT_REGISTERED, recipients.getObjects().get(1).getState());

        // Sending with an unregistered token still present raises a second dialog listing each
        // such address. Declining it keeps the mail unsent and sends no invite, as the outbox
        // checks show.
        Mails.pressSend(launcher);
        launcher.waitForDialog("These recipients do not use this service yet:\n- " + STRANGER + "\n\nSend them an invitation?");
        launcher.answer(DialogInterface.BUTTON_NEGATIVE);

        Mails.ready(launcher);
        assertEquals(before, newMails(RECIPIENT));
        assertTrue(outbox(OutboxMessage.INVITE, STRANGER).isEmpty());
    }

    @Test
    public void attachmentsAreRefusedOverTheProfilesLimitWhenEmptyOrTwice() {
        // The stand-in's profile allows 25 MB of attachments per mail.
        Mails.attach(launcher, AppLauncher.addFile("scan.pdf", new byte[25 * 1024 * 1024]));
        launcher.waitFor("Attachments: 1");

        // A single extra byte takes the total over 25 MB.
        Mails.attach(launcher, AppLauncher.addFile("note.txt", new byte[1]));
        launcher.waitForDialog("Attachments too large\nAll attachments together may not be larger than 25 MB.");
        launcher.answer(DialogInterface.BUTTON_POSITIVE);

        // A zero-byte file is refused on its own, whatever the total.
        Mails.attach(launcher, AppLauncher.addFile("empty.txt", new byte[0]));
        launcher.waitForDialog("Empty file\nThe file is empty and cannot be attached.");
        launcher.answer(DialogInterface.BUTTON_POSITIVE);

        // The name matches the first attachment but the content differs, so the refusal goes by
        // file name.
        Mails.attach(launcher, AppLauncher.addFile("scan.pdf", new byte[1]));
        launcher.waitForDialog("Already attached\nThe file scan.pdf is already attached.");
        launcher.answer(DialogInterface.BUTTON_POSITIVE);

        // None of the three refused files was added.
        assertTrue(launcher.screen().contains("Attachments: 1"));
    }

    @Test
    public void theServersQuotaRefusalShowsTheQuotaAndLeadsBackToTheMail() {
        int before = newMails(RECIPIENT);
        // A quota of 10 is below what a 100-byte attachment needs, so the server refuses the send.
        standIn.server().setQuota(10);
        try {
            Mails.fill(launcher, RECIPIENT, null, null, "Plans", "See the plan.");
            Mails.attach(launcher, AppLauncher.addFile("plan.txt", new byte[100]));
            launcher.waitFor("Attachments: 1");
            Mails.pressSend(launcher);

            launcher.waitForDialog("Quota exceeded\nYour transfer quota is used up: ");
            // (?s) lets .* cross the newline after the title; the text must end with two
            // one-decimal byte figures, allowed and needed.
            assertTrue(launcher.dialog(), launcher.dialog().matches("(?s).*: \\d+\\.\\d B allowed, \\d+\\.\\d B needed\\."));
            launcher.answer(DialogInterface.BUTTON_POSITIVE);
        } finally {
            // The rule's server is shared by the class, so the quota is reset even when an
            // assertion above fails.
            standIn.server().setQuota(Store.DEFAULT_QUOTA);
        }
        // After the refusal the app is back on the compose screen, and the recipient got no new
        // mail.
        Mails.ready(launcher);
        assertEquals(before, newMails(RECIPIENT));
    }

    @Test
    public void cancellingWhileSendingStopsTheMailAndLeadsBackToIt() {
        int before = newMails(RECIPIENT);
        Mails.fill(launcher, RECIPIENT, null, null, "Scans", "All scans.");
        Mails.attach(launcher, AppLauncher.addFile("scans.pdf", new byte[25 * 1024 * 1024]));
        launcher.waitFor("Attachments: 1");
        Mails.pressSend(launcher);
        // Sending 25 MB takes seconds; the user stops it at once.
        launcher.click(R.id.send_message_cancel);
        launcher.waitForDialog("Stop sending\nStop sending this message?");
        // One task at a time: the service's stop error can only lead back to the mail in a task
        // after the one that cancels, so the cancelled state is read in between.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs main-looper tasks one by one and stops at whichever comes first, leaving the send
        // screen or showing "Sending cancelled". The assertion below then fails if the screen was
        // left first.
        while (launcher.activity().getCurrentContentFragment() instanceof SendMessageFragment
                && !launcher.screen().contains("Sending cancelled")) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertTrue(launcher.screen().contains("Sending cancelled"));

        Mails.ready(launcher);
        // The mail comes back with its attachment still in place.
        assertTrue(launcher.screen().contains("scans.pdf"));
        assertEquals(before, newMails(RECIPIENT));
    }

    /**
     * Example: [Encrypting the text, Sending, Sent] gives indices 0, 2, 3, never decreasing and
     * ending in Sent, so it passes. [Sending, Encrypting the text] fails at i = 1. Equal
     * neighbours pass, and an empty list throws at the last-element check.
     */
    private static boolean isInOrder(List<String> stages) {
        for (int i = 1; i < stages.size(); i++) {
            if (STAGES.indexOf(stages.get(i)) < STAGES.indexOf(stages.get(i - 1))) {
                return false;
            }
        }
        return stages.get(stages.size() - 1).equals("Sent");
    }

    private static int newMails(String to) {
        return outbox(OutboxMessage.NEW_MAIL, to).size();
    }

    private static List<OutboxMessage> outbox(String type, String to) {
        return Accounts.outbox(standIn.server(), type, to);
    }
}
