/*
 * Drives the app's three invite paths end to end under Robolectric: the dashboard's contact
 * picker, the settings field, and the prompt the compose screen shows for an unregistered
 * recipient. A stub server is shared by the whole class, and each test starts logged in on the
 * dashboard through logIn and ends through logOut. A test steps through the UI with AppLauncher,
 * waits on exact dialog texts, then counts the invitation messages the server recorded for one
 * address through invites. The tests that count invites each use a different address, so a count
 * of exactly one does not depend on test order.
 */
package com.dravanix.client.android.deliveries;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import com.dravanix.client.android.deliveries.ui.view.ContactsCompletionView;
import com.dravanix.stub.server.OutboxMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/**
 * Inviting a person from the dashboard's contact picker, the settings field and the compose
 * screen's prompt; the stand-in records each invite in its outbox.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class InviteTest {

    private static final String EMAIL = "ines@company.example";
    private static final String PASSWORD = "Invite123";
    /**
     * A second registered account, so inviting it hits the already-registered answer instead of
     * producing an invite.
     */
    private static final String COLLEAGUE = "carl@company.example";

    /**
     * Applied once around the whole class, so all test methods talk to one server; accounts are
     * therefore registered with registerOnce.
     */
    @ClassRule
    public static final StubServerRule standIn = new StubServerRule();

    private AppLauncher launcher;

    @Before
    public void logIn() {
        // Runs before every method on the shared server, so both accounts may already exist from
        // an earlier method.
        standIn.registerOnce(EMAIL, "+49301000002", PASSWORD);
        standIn.registerOnce(COLLEAGUE, "+49301000003", "Colleague1");
        // A new launcher each time, already past the lock screen and on the dashboard.
        launcher = LockScreen.startAndLogIn(standIn.server(), EMAIL, PASSWORD);
    }

    @After
    public void logOut() {
        // Logout goes through the activity while it still exists, before stop() ends it.
        launcher.activity().onLogout();
        launcher.stop();
    }

    @Test
    public void invitesAPersonPickedFromTheContactsOnTheDashboard() {
        // addContact returns the contact's row id, which pickContact uses to choose this contact
        // in the picker.
        long row = AppLauncher.addContact("Pat Doe", "pat@elsewhere.example");

        launcher.click(R.id.dashboard_invite_user);
        launcher.pickContact(row);
        launcher.waitForDialog("Send an invitation to pat@elsewhere.example?");
        // Confirming the question sends the invite; the dialog that follows reports the server's
        // answer.
        launcher.answer(DialogInterface.BUTTON_POSITIVE);

        launcher.waitForDialog("An invitation was sent to pat@elsewhere.example.");
        assertEquals(1, invites("pat@elsewhere.example").size());
    }

    @Test
    public void theDashboardInviteReportsItsResultAfterTheScreenTurned() {
        long row = AppLauncher.addContact("Rob Roe", "rob@elsewhere.example");
        launcher.click(R.id.dashboard_invite_user);
        launcher.pickContact(row);
        launcher.waitForDialog("Send an invitation to rob@elsewhere.example?");
        // Confirmed, and the device turned before the invite is answered.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Only the main looper's queued work is run here, without waiting for a result, so the
        // rotation falls between sending the invite and its answer.
        shadowOf(Looper.getMainLooper()).idle();
        launcher.rotate();

        // The result must still be shown on the activity recreated by the rotation.
        launcher.waitForDialog("An invitation was sent to rob@elsewhere.example.");
        assertEquals(1, invites("rob@elsewhere.example").size());
    }

    @Test
    public void invitesTheAddressTypedInSettings() {
        launcher.click(R.id.dashboard_settings);
        // The storage info is shown before going on, so its answer never meets a screen already left.
        launcher.waitFor(" used");
        // The spaces around the address are trimmed before sending: both the dialog and the outbox
        // see the bare address.
        launcher.type(R.id.settings_invite_text, " sam@elsewhere.example ");
        launcher.click(R.id.settings_invite_but);

        launcher.waitForDialog("An invitation was sent to sam@elsewhere.example.");
        assertEquals(1, invites("sam@elsewhere.example").size());
        // A successful invite empties the field.
        assertEquals("", ((EditText) launcher.view(R.id.settings_invite_text)).getText().toString());
    }

    @Test
    public void invitesAnUnregisteredRecipientFromTheComposePrompt() {
        launcher.click(R.id.dashboard_create_mail);
        // The trailing comma completes the token, which is what makes the app check whether the
        // recipient is registered.
        launcher.type(R.id.create_message_recipients, "quinn@elsewhere.example,");
        launcher.waitForDialog("quinn@elsewhere.example does not use this service yet. Send an invitation?");
        launcher.answer(DialogInterface.BUTTON_POSITIVE);

        launcher.waitForDialog("An invitation was sent to quinn@elsewhere.example.");
        assertEquals(1, invites("quinn@elsewhere.example").size());
        ContactsCompletionView recipients = launcher.view(R.id.create_message_recipients);
        // After inviting, the unregistered recipient is not kept as a token in the field.
        assertTrue(recipients.getObjects().isEmpty());
    }

    @Test
    public void aRegisteredAddressGetsTheAlreadyRegisteredMessageAndNoInvite() {
        launcher.click(R.id.dashboard_settings);
        launcher.waitFor(" used");
        launcher.type(R.id.settings_invite_text, COLLEAGUE);
        launcher.click(R.id.settings_invite_but);

        launcher.waitForDialog(COLLEAGUE + " already uses this service.");
        // A registered address gets a message only; the outbox holds no invite for it.
        assertTrue(invites(COLLEAGUE).isEmpty());
    }

    @Test
    public void anInvalidAddressIsRefusedOnTheFieldAndFromThePicker() {
        launcher.click(R.id.dashboard_settings);
        launcher.waitFor(" used");
        // Missing domain: the local check refuses it with an error on the field itself, not a
        // dialog.
        launcher.type(R.id.settings_invite_text, "sam@");
        launcher.click(R.id.settings_invite_but);
        assertEquals("This is not a valid e-mail address.",
                String.valueOf(((EditText) launcher.view(R.id.settings_invite_text)).getError()));

        // Back to the dashboard for the picker path.
        launcher.click(R.id.settings_done);
        // A contact whose mail entry is not an address; from the picker the same text comes as a
        // dialog.
        long row = AppLauncher.addContact("No Mail", "no mail");
        launcher.click(R.id.dashboard_invite_user);
        launcher.pickContact(row);
        launcher.waitForDialog("This is not a valid e-mail address.");
    }

    /**
     * Invitation messages in the server's outbox addressed to the given recipient.
     */
    private static List<OutboxMessage> invites(String to) {
        return Accounts.outbox(standIn.server(), OutboxMessage.INVITE, to);
    }
}
