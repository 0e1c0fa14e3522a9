package com.dravanix.client.rest.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.dravanix.client.android.deliveries.Accounts;
import com.dravanix.client.android.deliveries.AppLauncher;
import com.dravanix.client.android.deliveries.StubServerRule;
import com.dravanix.client.android.sdk.AndroidClientContext;
import com.dravanix.client.android.sdk.IAndroidClientContext;
import com.dravanix.client.rest.call.debug.DebugGetUserAuthTokenApiCall;
import com.dravanix.client.rest.composite.internal.FileRegisterAndUploadingComposite;
import com.dravanix.client.rest.exception.DRAVANIXErrorException;
import com.dravanix.content.FileContent;
import com.dravanix.dto.rest.ServerSetupREST;
import com.dravanix.dto.rest.UserREST;
import com.dravanix.model.rest.DRAVANIXFile;
import com.dravanix.model.rest.DRAVANIXFolder;
import com.dravanix.model.rest.DRAVANIXFolderChildren;
import com.dravanix.model.rest.DRAVANIXPublicKey;
import com.dravanix.model.rest.DRAVANIXUser;
import com.dravanix.stub.server.OutboxMessage;
import com.dravanix.util.HashUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The REST calls only the library uses (folders, files, keys, grants, storage, the debug token,
 * the set-up wizard) through the app's client context against the REST stand-in, Alice logged in.
 * A plain application hosts the SDK.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LibraryCallsTest {

    private static final String ALICE = "alice@a.example";
    private static final String PASSWORD = "Alic3Secret";
    /**
     * One hour in milliseconds, 60 × 60 × 1000.
     */
    private static final long HOUR = 3600000;

    @ClassRule
    public static final StubServerRule standIn = new StubServerRule();

    private final IAndroidClientContext context = AndroidClientContext.getInstance();

    @Before
    public void logIn() throws Exception {
        ((AndroidClientContext) context).setContext(AppLauncher.app());
        standIn.registerOnce(ALICE, "+491701", PASSWORD);
        Accounts.logIn(ALICE, PASSWORD);
    }

    @Test
    public void foldersFilesAndGrants() throws Exception {
        // The second argument comes back as the folder's security level, 3, as checked below.
        DRAVANIXFolder docs = context.executeApiCallSynchronous(new FolderPostApiCall("docs", 3));
        // Given a folder UUID, this creates a subfolder inside that folder.
        DRAVANIXFolder sub = context.executeApiCallSynchronous(new FolderPostApiCall("sub", docs.getUuid()));
        DRAVANIXFile file = upload(docs, 1000);
        // Creates a second user, who has no key access to the file uploaded here.
        DRAVANIXUser bob = context.executeApiCallSynchronous(new UserCreatePostApiCall(user("bob@b.example")));

        DRAVANIXFolder fetched = context.executeApiCallSynchronous(new FolderGetApiCall(docs.getUuid()) { });
        assertEquals("docs", fetched.getName());
        assertEquals(3, fetched.getSecurityLevel());
        assertEquals(ALICE, fetched.getOwner().getEmail());
        DRAVANIXFolder[] topFolders = context.executeApiCallSynchronous(new FolderListGetApiCall());
        // Folders from earlier tests may also exist. The one created here must be last in the
        // list.
        assertEquals(docs.getUuid(), topFolders[topFolders.length - 1].getUuid());
        DRAVANIXFolderChildren children = context.executeApiCallSynchronous(new FolderChildrenGetApiCall(docs.getUuid()));
        // docs holds one subfolder and one file, so each is the first entry in its list.
        assertEquals(sub.getUuid(), children.getFolders().get(0).getUuid());
        assertEquals(file.getUuid(), children.getFiles().get(0).getUuid());
        DRAVANIXUser[] members = context.executeApiCallSynchronous(new FolderMemberGetApiCall(fetched));
        assertEquals(ALICE, members[0].getEmail());
        assertEquals(file.getTransferLength(), context.executeApiCallSynchronous(new FileGetApiCall(file.getUuid()) { }).getTransferLength());
        // The uploader has key access to the file, but the newly created user does not.
        assertTrue(context.executeApiCallSynchronous(new KeyAccessUserGetApiCall(file.getUuid(), context.getUser().getUuid())));
        assertFalse(context.executeApiCallSynchronous(new KeyAccessUserGetApiCall(file.getUuid(), bob.getUuid())));
    }

    @Test
    public void publicKeys() {
        DRAVANIXPublicKey own = context.executeApiCallSynchronous(new KeyPublicGetApiCall());

        // The stored hash is the SHA-512 of the public key string.
        assertEquals(HashUtil.createSHA512(own.getPublicKey()), own.getPublicKeyHash());
        assertEquals(own.getPublicKey(), context.executeApiCallSynchronous(
                new KeyPublicUuidGetApiCall(context.getUser().getUuid())).getPublicKey());
    }

    @Test
    public void storageOlderThanAnHourIsKeptAndAllIsDeleted() throws Exception {
        upload(context.executeApiCallSynchronous(new FolderPostApiCall("old", 3)), 5000);
        long used = context.executeApiCallSynchronous(new UserStorageGetApiCall()).getStorageUsed();

        // The check uses at least, not equals, because files from other tests on the same account
        // count too.
        assertTrue(used >= 5000);
        // Older than 0 ms covers everything stored. Older than an hour covers nothing, since all
        // of it was uploaded during this run.
        assertEquals(used, context.executeApiCallSynchronous(new UserStorageOlderGetApiCall(0)).getStorageUsed());
        assertEquals(0, context.executeApiCallSynchronous(new UserStorageOlderGetApiCall(HOUR)).getStorageUsed());
        // Deleting storage older than an hour removes nothing, so the used total stays the same.
        // Deleting all storage then brings it to 0.
        context.executeApiCallSynchronous(new UserStorageOlderDeleteApiCall(HOUR));
        assertEquals(used, context.executeApiCallSynchronous(new UserStorageGetApiCall()).getStorageUsed());
        context.executeApiCallSynchronous(new UserStorageDeleteApiCall());
        assertEquals(0, context.executeApiCallSynchronous(new UserStorageGetApiCall()).getStorageUsed());
    }

    @Test
    public void debugTokenIsTheVerificationToken() {
        DRAVANIXUser carol = context.executeApiCallSynchronous(new UserCreatePostApiCall(user("carol@c.example")));
        List<OutboxMessage> outbox = standIn.server().getOutbox();

        assertEquals(outbox.get(outbox.size() - 1).getToken(),
                context.executeApiCallSynchronous(new DebugGetUserAuthTokenApiCall(carol.getUuid())));
    }

    @Test
    public void serverSetupIsRefused() {
        try {
            // The server is already running, so setup must be refused.
            context.executeApiCallSynchronous(new ServerSetupPostApiCall(
                    new ServerSetupREST("admin@a.example", "hash", "salt", standIn.server().getBaseUrl(), "LICENSE-KEY")));
            fail("the server was set up");
        } catch (RuntimeException e) {
            // The cause is the server error, and its error field holds the IllegalStateException
            // class name.
            assertEquals(IllegalStateException.class.getName(), ((DRAVANIXErrorException) e.getCause()).getError());
        }
    }

    /** Encrypts and uploads a file of the length into the folder, as UploadService does. */
    private DRAVANIXFile upload(DRAVANIXFolder folder, int length) throws Exception {
        // Each upload uses a new temporary directory and a file of zero bytes of the given length.
        File source = new File(Files.createTempDirectory("library").toFile(), "data.bin");
        Files.write(source.toPath(), new byte[length]);
        return context.executeCompositeSynchronous(new FileRegisterAndUploadingComposite(folder.getUuid(), ALICE,
                new FileContent(source), source.getParentFile(), null));
    }

    private static UserREST user(String email) {
        // Only the email and language are set on the new-user request.
        UserREST user = new UserREST();
        user.setEmail(email);
        user.setLanguage("en");
        return user;
    }
}
