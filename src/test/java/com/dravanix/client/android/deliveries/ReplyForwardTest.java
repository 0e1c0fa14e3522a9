/*
 * Checks reply, reply-all and forward of one received mail, each started from the app's own
 * compose screen, against a stub server shared by the whole class. The first setup run registers
 * three accounts and has the sender send the mail once. It keeps the mail's new-mail link in a
 * static field that later test instances reuse. Every test then starts a fresh launcher, adds the
 * sender as a device contact and reads the link as the recipient before pressing one action
 * button. Teardown logs out and stops that launcher, so each test begins on a new activity.
 */
package com.dravanix.client.android.deliveries;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.dravanix.client.android.deliveries.ui.fragment.ViewMessageFragment;
import com.dravanix.client.android.deliveries.ui.view.ContactsCompletionView;
import com.dravanix.client.android.sdk.model.Contact;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The recipient of a mail (To the recipient, Cc a colleague, one attachment) replies, replies
 * to all and forwards it, each time from the compose screen the app prefills.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class ReplyForwardTest {

    private static final String SENDER = "ann@company.example";
    private static final String SENDER_PASSWORD = "Sender123";
    private static final String RECIPIENT = "ben@company.example";
    private static final String RECIPIENT_PASSWORD = "Recipient1";
    private static final String COLLEAGUE = "cleo@company.example";
    private static final String COLLEAGUE_PASSWORD = "Colleague1";

    /**
     * Later compared byte for byte with what the forwarded attachment downloads to.
     */
    private static final byte[] OFFER = "Offer: 3 units at 10 EUR\n".getBytes(StandardCharsets.UTF_8);

    @ClassRule
    public static final StubServerRule standIn = new StubServerRule();
    /** The recipient's new-mail link of the sender's mail. */
    private static String link;

    private AppLauncher launcher;

    @Before
    public void openTheMail() {
        // JUnit makes a new instance per test, but this static field and the class rule's server
        // outlive it, so the accounts and the mail are created only once.
        if (link == null) {
            Accounts.register(standIn.server(), SENDER, "+49301000301", SENDER_PASSWORD);
            Accounts.register(standIn.server(), RECIPIENT, "+49301000302", RECIPIENT_PASSWORD);
            Accounts.register(standIn.server(), COLLEAGUE, "+49301000303", COLLEAGUE_PASSWORD);
            link = Mails.sendFromTheApp(standIn.server(), SENDER, SENDER_PASSWORD, RECIPIENT, COLLEAGUE, "Offer", "Our offer is attached.",
                    AppLauncher.addFile("offer.txt", OFFER));
        }
        launcher = new AppLauncher(standIn.server().getBaseUrl());
        // The sender's address is saved under this contact name, which is why the reply's To token
        // reads "Ann Example" rather than the address.
        AppLauncher.addContact("Ann Example", SENDER);
        launcher.start(null);
        Mails.read(launcher, link, RECIPIENT, RECIPIENT_PASSWORD);
    }

    @After
    public void logOut() {
        // The activity is still needed for onLogout, so stop comes last.
        launcher.settle();
        launcher.activity().onLogout();
        launcher.stop();
    }

    @Test
    public void theSenderReadsTheReplyQuotingTheMail() {
        launcher.click(R.id.view_message_reply);
        Mails.ready(launcher);

        assertEquals(List.of("Ann Example"), names(R.id.create_message_recipients));
        assertEquals("Re: Offer", text(R.id.create_message_subject));
        // The quote header's date uses two-digit day and month and a four-digit year, separated by
        // dots.
        String today = new SimpleDateFormat("dd.MM.yyyy", Locale.GERMANY).format(new Date());
        String quote = text(R.id.create_message_body);
        // matches needs the whole body to fit: two leading newlines, the "On date at HH:mm, sender
        // wrote:" line, then the original text with its period escaped.
        assertTrue(quote, quote.matches("\n\nOn " + today + " at \\d\\d:\\d\\d, " + SENDER + " wrote:\nOur offer is attached\\."));
        // A reply does not carry the original attachment.
        assertFalse(launcher.screen().contains("offer.txt"));

        // The quote already begins with two newlines, so the sender sees "Agreed." followed by an
        // empty line and the On line, as checked below.
        launcher.type(R.id.create_message_body, "Agreed." + quote);
        Mails.send(launcher);

        Mails.read(launcher, Mails.link(standIn.server(), SENDER), SENDER, SENDER_PASSWORD);
        String screen = launcher.screen();
        assertTrue(screen, screen.contains("Re: Offer\n"));
        assertTrue(screen, screen.contains("Agreed.\n\nOn " + today));
        assertTrue(screen, screen.contains(RECIPIENT));
    }

    @Test
    public void replyAllAddressesTheSenderAndTheOthersButNotMe() {
        launcher.click(R.id.view_message_replyall);
        Mails.ready(launcher);

        // Reply-all puts only the original sender in To and only the other Cc address in Cc, so
        // the replying recipient's own address is in neither list.
        assertEquals(List.of("Ann Example"), names(R.id.create_message_recipients));
        assertEquals(List.of(COLLEAGUE), emails(R.id.create_message_cc_recipients));
        assertTrue(emails(R.id.create_message_bcc_recipients).isEmpty());
        // Bcc stays empty, yet its field group is shown.
        assertTrue(launcher.view(R.id.create_message_bcc_group).isShown());
        assertEquals("Re: Offer", text(R.id.create_message_subject));
        String quote = text(R.id.create_message_body);
        assertTrue(quote, quote.matches("\n\nOn .+ at .+, " + SENDER + " wrote:\nOur offer is attached\\."));
    }

    @Test
    public void aForwardCarriesTheOriginalAttachmentToTheNewRecipient() throws Exception {
        launcher.click(R.id.view_message_forward);
        Mails.ready(launcher);

        // A forward starts with no recipients.
        assertTrue(names(R.id.create_message_recipients).isEmpty());
        assertEquals("Fwd: Offer", text(R.id.create_message_subject));
        String body = text(R.id.create_message_body);
        // The forward header lists From, Subject, Date as dd.MM.yyyy HH:mm, To and Cc, then an
        // empty line and the original text.
        assertTrue(body, body.matches("\n\n---------- Forwarded message ----------\nFrom: " + SENDER
                + "\nSubject: Offer\nDate: \\d\\d\\.\\d\\d\\.\\d{4} \\d\\d:\\d\\d\nTo: " + RECIPIENT
                + "\nCc: " + COLLEAGUE + "\n\nOur offer is attached\\."));
        String screen = launcher.screen();
        assertTrue(screen, screen.contains("Attachments: 1\n") && screen.contains("offer.txt"));

        // Only To is filled; the null arguments leave the other fields as prefilled.
        Mails.fill(launcher, COLLEAGUE, null, null, null, null);
        Mails.send(launcher);

        Mails.read(launcher, Mails.link(standIn.server(), COLLEAGUE), COLLEAGUE, COLLEAGUE_PASSWORD);
        assertTrue(launcher.screen().contains("Fwd: Offer\n"));
        // Reading the link must land on the message view, whose first attachment index 0 then
        // refers to.
        assertTrue(launcher.activity().getCurrentContentFragment() instanceof ViewMessageFragment);
        Intent viewer = Mails.downloadAndOpen(launcher, 0);
        assertArrayEquals(OFFER, Mails.bytes(viewer));
    }

    /**
     * The view must be an EditText, or the cast fails.
     */
    private String text(int id) {
        return ((EditText) launcher.view(id)).getText().toString();
    }

    /**
     * Reads the field's tokens in order and returns their display names, so it is empty when no
     * token was added.
     */
    private List<String> names(int id) {
        List<String> names = new ArrayList<>();
        for (Contact contact : ((ContactsCompletionView) launcher.view(id)).getObjects()) {
            names.add(contact.getName());
        }
        return names;
    }

    /**
     * Same walk as names, but collects each token's e-mail address, which the Cc and Bcc checks
     * compare against.
     */
    private List<String> emails(int id) {
        List<String> emails = new ArrayList<>();
        for (Contact contact : ((ContactsCompletionView) launcher.view(id)).getObjects()) {
            emails.add(contact.getEmail());
        }
        return emails;
    }
}
