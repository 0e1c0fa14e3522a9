/*
 * Checks reading a received mail from its new-mail link: unlocking, the shown fields, downloading
 * and opening attachments, and refusals for other users or a missing mail. The first setup run
 * registers sender, recipient and an outsider and sends one mail with two attachments, keeping its
 * link statically for all tests in the class. Each test builds a launcher and starts it on that
 * link itself. Download checks follow the system notifications through Robolectric's notification
 * manager shadow. A polling wait holds the main thread until the service has posted "Download
 * complete" for the expected number of files.
 */
package com.dravanix.client.android.deliveries;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.dravanix.client.android.sdk.AndroidClientContext;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The recipient opens the new-mail link, unlocks, reads the mail and downloads and opens its
 * attachments; others get no access.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class ViewMessageTest {

    private static final String SENDER = "vera@company.example";
    private static final String SENDER_PASSWORD = "Sender123";
    private static final String RECIPIENT = "otto@company.example";
    private static final String RECIPIENT_PASSWORD = "Recipient1";
    private static final String OUTSIDER = "olga@company.example";
    private static final String OUTSIDER_PASSWORD = "Outsider1";

    private static final byte[] MINUTES = "Minutes of the meeting\n".getBytes(StandardCharsets.UTF_8);
    /**
     * Eight raw bytes under an extension that no installed app is registered to open.
     */
    private static final byte[] DATA = {0, 1, 2, 3, 4, 5, 6, 7};

    @ClassRule
    public static final StubServerRule standIn = new StubServerRule();
    /** The new-mail link of the mail the sender sent with both attachments. */
    private static String link;

    private AppLauncher launcher;

    @Before
    public void sendTheMail() {
        if (link == null) {
            Accounts.register(standIn.server(), SENDER, "+49301000201", SENDER_PASSWORD);
            Accounts.register(standIn.server(), RECIPIENT, "+49301000202", RECIPIENT_PASSWORD);
            Accounts.register(standIn.server(), OUTSIDER, "+49301000203", OUTSIDER_PASSWORD);
            link = Mails.sendFromTheApp(standIn.server(), SENDER, SENDER_PASSWORD, RECIPIENT, null, "Meeting", "The minutes are attached.",
                    AppLauncher.addFile("minutes.txt", MINUTES), AppLauncher.addFile("measure.xyz", DATA));
        }
        // The launcher is built but not started; each test starts it with the link.
        launcher = new AppLauncher(standIn.server().getBaseUrl());
    }

    @After
    public void logOut() {
        launcher.settle();
        launcher.activity().onLogout();
        launcher.stop();
    }

    @Test
    public void theRecipientReadsTheMailAndOpensTheDownloadedAttachment() throws Exception {
        launcher.start(link);
        LockScreen.enter(launcher, RECIPIENT, RECIPIENT_PASSWORD);
        launcher.waitFor("The minutes are attached.");
        String screen = launcher.screen();
        assertTrue(screen, screen.contains("Meeting\n"));
        assertTrue(screen, screen.contains(SENDER));
        // The To label and its address are on separate lines.
        assertTrue(screen, screen.contains("To: \n" + RECIPIENT));
        assertTrue(screen, screen.contains("minutes.txt\n"));
        assertTrue(screen, screen.contains("measure.xyz\n"));
        String today = new SimpleDateFormat("dd.MM.yyyy", Locale.GERMANY).format(new Date());
        // The date is followed by a space and the time.
        assertTrue(screen, screen.contains(today + " "));

        Mails.tapAttachment(launcher, 0);
        awaitDownloadsComplete(1);
        launcher.settle();
        // A downloaded attachment switches to the view icon, while the other still shows download.
        assertEquals(R.drawable.ic_view, Mails.attachmentAction(launcher, 0));
        assertEquals(R.drawable.ic_download, Mails.attachmentAction(launcher, 1));
        Mails.tapAttachment(launcher, 1);
        awaitDownloadsComplete(2);
        launcher.settle();

        // Each file's notification stays "Download complete" and opens its own file.
        assertEquals(2, notifications().size());
        for (Notification notification : notifications().getAllNotifications()) {
            assertEquals("Download complete", text(notification, Notification.EXTRA_TEXT));
            // Sending the pending intent only queues the start; launcher.run processes it before
            // the viewer is read.
            notification.contentIntent.send();
            launcher.run();
            String name = text(notification, Notification.EXTRA_TITLE);
            // The notification title names the file, which selects the expected bytes.
            assertArrayEquals(name, name.equals("minutes.txt") ? MINUTES : DATA, Mails.bytes(Mails.viewer(launcher)));
        }

        // Tapping an attachment that is already downloaded opens the viewer directly with the
        // file's MIME type.
        Mails.tapAttachment(launcher, 0);
        Intent viewer = Mails.viewer(launcher);
        assertArrayEquals(MINUTES, Mails.bytes(viewer));
        assertEquals("text/plain", viewer.getType());
        assertEquals(1, notifications().size());
    }

    /**
     * Waits with the main thread held still until the service has posted "Download complete" for
     * that many files, so the progress events it queued there run only after that.
     */
    private static void awaitDownloadsComplete(int files) throws InterruptedException {
        // A 60-second deadline stops the polling if the downloads never finish.
        long end = System.currentTimeMillis() + 60000;
        while (notifications().getAllNotifications().stream()
                .filter(n -> "Download complete".equals(text(n, Notification.EXTRA_TEXT))).count() < files) {
            assertTrue("Not every download shows \"Download complete\"", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    private static String text(Notification notification, String extra) {
        // String.valueOf turns a missing extra into "null", so the comparison fails instead of
        // throwing.
        return String.valueOf(notification.extras.getCharSequence(extra));
    }

    @Test
    public void aFileNoAppCanShowGivesTheNoAppMessage() {
        // With activity checking on, starting an intent no activity resolves fails, as on a device
        // without a matching app.
        shadowOf(AppLauncher.app()).checkActivities(true);
        launcher.start(link);
        LockScreen.enter(launcher, RECIPIENT, RECIPIENT_PASSWORD);
        launcher.waitFor("The minutes are attached.");

        Mails.tapAttachment(launcher, 1);
        // Runs the app until the second attachment shows the view icon, allowing up to 60000 ms.
        launcher.runUntil(() -> Mails.attachmentAction(launcher, 1) == R.drawable.ic_view, 60000);
        // The second tap tries to open the downloaded file.
        Mails.tapAttachment(launcher, 1);

        launcher.waitForDialog("No app found\nNo app can open this file.");
    }

    @Test
    public void someoneWithoutAccessOrAMissingMailGetsAMessageAndTheLockScreenAgain() {
        launcher.start(link);
        LockScreen.enter(launcher, OUTSIDER, OUTSIDER_PASSWORD);
        // A registered user who is not a recipient is refused after unlocking.
        launcher.waitForDialog("No access\nYou have no access to this message.");
        launcher.answer(DialogInterface.BUTTON_POSITIVE);
        // Confirming the refusal logs the user out and shows the unlock button again.
        assertFalse(AndroidClientContext.getInstance().isUserLoggedIn());
        assertTrue(LockScreen.isShown(launcher));
        assertTrue(launcher.view(R.id.authorization_unlock_button).isShown());

        String missing = link.substring(0, link.lastIndexOf('/') + 1) + "00000000-0000-0000-0000-000000000000";
        Mails.open(launcher, missing, RECIPIENT, RECIPIENT_PASSWORD);
        launcher.waitForDialog("Loading failed\nThe message could not be loaded.");
    }

    /**
     * Shadows the app's notification manager so tests can count and read the posted notifications.
     */
    private static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) AppLauncher.app().getSystemService(Context.NOTIFICATION_SERVICE));
    }
}
