/*
 * Runs the public mail composites end to end through the shared Android client context. The
 * @Before method registers Alice, Bob and Carol, writes a random attachment, logs Alice in and
 * sends her one mail to Bob. It does this only on its first run, because the static fields hold
 * the mail, folder and bytes for every later test. Each test then logs a user in through
 * privateKey, which also makes that user the context's current user, and reads, downloads or
 * forwards with the decrypted key.
 */
package com.dravanix.client.rest.composite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.dravanix.client.android.deliveries.Accounts;
import com.dravanix.client.android.deliveries.AppLauncher;
import com.dravanix.client.android.deliveries.StubServerRule;
import com.dravanix.client.android.sdk.AndroidClientContext;
import com.dravanix.client.android.sdk.IAndroidClientContext;
import com.dravanix.client.file.strategy.IFileExistsStrategy;
import com.dravanix.client.model.info.IMailInfo;
import com.dravanix.client.rest.exception.DRAVANIXErrorException;
import com.dravanix.content.FileContent;
import com.dravanix.content.IContent;
import com.dravanix.model.rest.DRAVANIXFile;
import com.dravanix.model.rest.DRAVANIXMail;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The library's public mail composites through the app's client context against the REST
 * stand-in: Alice sends Bob a mail with a two-segment attachment once; Bob reads, downloads and
 * forwards it, Carol may not read it, Alice changes her password. A plain application hosts the
 * SDK (the app's App can start only once per process).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MailCompositesTest {

    private static final String ALICE = "alice@a.example";
    private static final String BOB = "bob@b.example";
    private static final String CAROL = "carol@c.example";
    /**
     * All three accounts are registered with this password;
     * changedPasswordUnlocksTheSamePrivateKey replaces Alice's with "N3wSecret", after which
     * logging in with it must fail.
     */
    private static final String PASSWORD = "S3cretPass";

    /**
     * A class rule keeps one server for all tests, which the static fields below rely on, since
     * they refer to a mail already stored there.
     */
    @ClassRule
    public static final StubServerRule standIn = new StubServerRule();
    private static File folder;
    private static byte[] attachment;
    private static DRAVANIXMail sent;

    /**
     * A singleton whose Android context is set again before every test.
     */
    private final IAndroidClientContext context = AndroidClientContext.getInstance();

    @Before
    public void sendOnce() throws Exception {
        ((AndroidClientContext) context).setContext(AppLauncher.app());
        // Later tests skip registration and sending and reuse the static folder, attachment and
        // mail.
        if (sent == null) {
            standIn.registerOnce(ALICE, "+491701", PASSWORD);
            standIn.registerOnce(BOB, "+491702", PASSWORD);
            standIn.registerOnce(CAROL, "+491703", PASSWORD);
            folder = Files.createTempDirectory("mails").toFile();
            // 5 * 1024 * 1024 + 100 = 5,242,980 bytes, a size the first test expects to be stored
            // as exactly two segments.
            attachment = new byte[5 * 1024 * 1024 + 100];
            // The fixed seed makes the bytes the same on every run.
            new Random(1).nextBytes(attachment);
            File file = new File(folder, "report.bin");
            Files.write(file.toPath(), attachment);

            // Alice must be the logged-in user, as she is the sender passed to the composite.
            Accounts.logIn(ALICE, PASSWORD);
            sent = context.executeCompositeSynchronous(new MailCreationComposite("Report", "Hello Bob", ALICE,
                    Collections.singletonList(BOB), new ArrayList<String>(), new ArrayList<String>(),
                    Collections.<IContent>singletonList(new FileContent(file)), folder));
        }
    }

    @Test
    public void recipientReadsDownloadsAndForwardsTheAttachment() throws Exception {
        // Logging Bob in here also switches the context's user to Bob for the calls that follow.
        String bobKey = privateKey(BOB, PASSWORD);
        IMailInfo mail = context.executeCompositeSynchronous(new MailWithAttachmentsLoadingComposite(sent.getUuid(), bobKey));

        assertEquals("Report", mail.getSubject());
        assertEquals("Hello Bob", mail.getBody());
        // The mail carries one attachment, so the first file is the report.
        DRAVANIXFile file = mail.getAttachments().getFiles().get(0);
        assertEquals("report.bin", file.getName());
        assertEquals(2, file.getTotalSegments());
        // Bob's key must decrypt both segments back into the original bytes.
        assertArrayEquals(attachment, download(file, bobKey));

        // The forward adds no new content but passes the already stored file and Bob's private
        // key, so Carol receives that same attachment.
        DRAVANIXMail forward = context.executeCompositeSynchronous(new MailCreationComposite("Fwd: Report", "", BOB,
                Collections.singletonList(CAROL), new ArrayList<String>(), new ArrayList<String>(),
                new ArrayList<IContent>(), folder, Collections.singletonList(file), bobKey));
        // Carol is logged in before loading, so the forward is read as her.
        String carolKey = privateKey(CAROL, PASSWORD);
        DRAVANIXFile copy = context.executeCompositeSynchronous(new MailWithAttachmentsLoadingComposite(forward.getUuid(), carolKey))
                .getAttachments().getFiles().get(0);

        assertArrayEquals(attachment, download(copy, carolKey));
    }

    @Test
    public void someoneElseMayNotReadTheMail() throws Exception {
        // Carol logs in and tries to load a mail sent only to Bob.
        String carolKey = privateKey(CAROL, PASSWORD);
        try {
            context.executeCompositeSynchronous(new MailWithAttachmentsLoadingComposite(sent.getUuid(), carolKey));
            fail("Carol read Bob's mail");
        } catch (RuntimeException e) {
            // The failure arrives as a RuntimeException whose cause is the client's error
            // exception, carrying the server-side class name of the access denial.
            assertEquals("org.springframework.security.access.AccessDeniedException", ((DRAVANIXErrorException) e.getCause()).getError());
        }
    }

    @Test
    public void changedPasswordUnlocksTheSamePrivateKey() throws Exception {
        // Alice's key, decrypted with the old password.
        String before = privateKey(ALICE, PASSWORD);

        // context.getUser() is Alice at this point, because privateKey has just logged her in.
        assertTrue(context.executeCompositeSynchronous(new ChangePasswordComposite(context.getUser(), "N3wSecret", PASSWORD)));

        // The key string decrypted with the new password must equal the old one, so the change
        // keeps the key and only re-protects it.
        assertEquals(before, privateKey(ALICE, "N3wSecret"));
        try {
            // Logging in with the old password must be refused, and the client's error exception
            // is the cause of the RuntimeException.
            Accounts.logIn(ALICE, PASSWORD);
            fail("logged in with the old password");
        } catch (RuntimeException e) {
            assertEquals(DRAVANIXErrorException.class, e.getCause().getClass());
        }
    }

    /** Logs the user in and decrypts the private key, as the app does before reading. */
    private String privateKey(String email, String password) throws Exception {
        // Logging in returns the account whose SecuPass key the composite decrypts with the
        // password given at login.
        return context.executeCompositeSynchronous(new PrivateKeyDecryptingAndLoadingComposite(
                Accounts.logIn(email, password).getSecuPassKey()));
    }

    private byte[] download(DRAVANIXFile file, String privateKey) throws Exception {
        // Each download gets a fresh subfolder under the shared folder, so files from different
        // calls never meet.
        File target = Files.createTempDirectory(folder.toPath(), "download").toFile();
        File downloaded = context.executeCompositeSynchronous(new FileDownloadingComposite(file, target, privateKey,
                IFileExistsStrategy.STRATEGY_OVERWRITE));
        return Files.readAllBytes(downloaded.toPath());
    }
}
