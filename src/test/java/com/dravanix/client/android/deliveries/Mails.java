package com.dravanix.client.android.deliveries;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravanix.client.android.deliveries.ui.fragment.CreateMessageFragment;
import com.dravanix.client.android.deliveries.ui.fragment.SendMessageFragment;
import com.dravanix.client.android.deliveries.ui.fragment.ViewMessageFragment;
import com.dravanix.stub.server.OutboxMessage;
import com.dravanix.stub.server.StubServer;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * The compose and view screens as a user works them: recipients typed into the token fields,
 * files picked through the system's picker, the new-mail link opened from the outbox, attachments
 * downloaded and opened.
 */
final class Mails {

    private Mails() {
    }

    /** Types the recipients (comma separated; null leaves a field empty), subject and body on the open compose screen. */
    static void fill(AppLauncher launcher, String to, String cc, String bcc, String subject, String body) {
        launcher.runUntil(() -> launcher.activity().getCurrentContentFragment() instanceof CreateMessageFragment, 30000);
        if (to != null) {
            launcher.type(R.id.create_message_recipients, to + ",");
        }
        if (cc != null || bcc != null) {
            // Tapping Cc opens the Bcc row.
            launcher.view(R.id.create_message_cc_recipients).requestFocus();
            launcher.run();
        }
        if (cc != null) {
            launcher.type(R.id.create_message_cc_recipients, cc + ",");
        }
        if (bcc != null) {
            launcher.type(R.id.create_message_bcc_recipients, bcc + ",");
        }
        if (subject != null) {
            launcher.type(R.id.create_message_subject, subject);
        }
        if (body != null) {
            launcher.type(R.id.create_message_body, body);
        }
    }

    /** Waits until the compose screen has its configuration profile, i.e. attaching is possible. */
    static void ready(AppLauncher launcher) {
        launcher.runUntil(() -> launcher.activity().getCurrentContentFragment() instanceof CreateMessageFragment
                && !LockScreen.isShown(launcher) && launcher.view(R.id.create_message_add_attachment).isEnabled(), 60000);
        launcher.settle();
    }

    /** Attaches the file through the add button and the system's picker. */
    static void attach(AppLauncher launcher, Uri file) {
        ready(launcher);
        launcher.click(launcher.view(R.id.create_message_add_attachment_empty).isShown()
                ? R.id.create_message_add_attachment_empty : R.id.create_message_add_attachment);
        launcher.pick(file);
    }

    /** Presses send, once the app allows it, and waits for the "Sent" screen; returns the stages seen on the way. */
    static List<String> send(AppLauncher launcher) {
        pressSend(launcher);
        List<String> stages = new ArrayList<>();
        launcher.runUntil(() -> {
            if (!(launcher.activity().getCurrentContentFragment() instanceof SendMessageFragment)) {
                return false;
            }
            String stage = ((TextView) launcher.view(R.id.send_message_progress_text)).getText().toString();
            if (stages.isEmpty() || !stages.get(stages.size() - 1).equals(stage)) {
                stages.add(stage);
            }
            return stage.equals("Sent");
        }, 60000);
        return stages;
    }

    /** Presses send once the app allows it. */
    static void pressSend(AppLauncher launcher) {
        launcher.runUntil(() -> launcher.view(R.id.create_message_send).isEnabled(), 30000);
        launcher.click(R.id.create_message_send);
    }

    /**
     * The sender starts the app, logs in, writes to the recipients (null leaves Cc empty) with the
     * files attached, sends the mail and logs out; returns the new-mail link to the recipient To.
     */
    static String sendFromTheApp(StubServer server, String sender, String password, String to, String cc,
            String subject, String body, Uri... files) {
        AppLauncher launcher = LockScreen.startAndLogIn(server, sender, password);
        launcher.click(R.id.dashboard_create_mail);
        fill(launcher, to, cc, null, subject, body);
        for (Uri file : files) {
            attach(launcher, file);
        }
        launcher.waitFor("Attachments: " + files.length);
        send(launcher);
        launcher.activity().onLogout();
        launcher.stop();
        return link(server, to);
    }

    /** The link of the latest new-mail message to the address. */
    static String link(StubServer server, String to) {
        return Accounts.latest(server, OutboxMessage.NEW_MAIL, to).getLink();
    }

    /** Opens the link in the running app and unlocks it on the lock screen. */
    static void open(AppLauncher launcher, String link, String email, String password) {
        launcher.open(link);
        LockScreen.enter(launcher, email, password);
    }

    /** Opens the link, unlocks and waits for the mail on screen. */
    static void read(AppLauncher launcher, String link, String email, String password) {
        open(launcher, link, email, password);
        launcher.runUntil(() -> launcher.activity().getCurrentContentFragment() instanceof ViewMessageFragment
                && !LockScreen.isShown(launcher), 60000);
    }

    /** Taps the attachment row on the view screen. */
    static void tapAttachment(AppLauncher launcher, int position) {
        ViewGroup rows = launcher.view(R.id.view_message_attachments);
        rows.getChildAt(position).performClick();
        launcher.run();
    }

    /** Downloads the attachment and opens it; returns the viewer's intent. */
    static Intent downloadAndOpen(AppLauncher launcher, int position) {
        tapAttachment(launcher, position);
        launcher.runUntil(() -> attachmentAction(launcher, position) == R.drawable.ic_view, 60000);
        tapAttachment(launcher, position);
        return viewer(launcher);
    }

    /** The viewer the app started for an attachment. */
    static Intent viewer(AppLauncher launcher) {
        Intent started;
        while ((started = shadowOf(launcher.activity()).getNextStartedActivity()) != null) {
            if (Intent.ACTION_VIEW.equals(started.getAction())) {
                return started;
            }
        }
        throw new AssertionError("No viewer started");
    }

    /** The icon on the attachment row's action: download, close (while downloading) or view. */
    static int attachmentAction(AppLauncher launcher, int position) {
        ViewGroup rows = launcher.view(R.id.view_message_attachments);
        return shadowOf(((ImageView) rows.getChildAt(position).findViewById(R.id.item_attachment_action))
                .getDrawable()).getCreatedFromResId();
    }

    /** The bytes of the file the viewer was asked to show. */
    static byte[] bytes(Intent viewer) throws IOException {
        return Files.readAllBytes(Paths.get(viewer.getData().getPath()));
    }
}
