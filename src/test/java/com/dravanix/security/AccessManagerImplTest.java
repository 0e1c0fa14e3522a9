/*
 * Drives AccessManagerImpl through the shared Android client context against the server held by
 * the class rule. Each test registers its own users, logs in through privateKey, which also sets
 * the context's current user, and uploads into a new folder. The first test wraps Alice's
 * decrypted file key for Bob's public key, then checks that Bob has a grant and can download the
 * plain bytes. The second passes Carol's private key and no recipients for an empty upload, then
 * checks that she can decrypt a 256-bit access key.
 */
package com.dravanix.security;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dravanix.client.android.deliveries.Accounts;
import com.dravanix.client.android.deliveries.AppLauncher;
import com.dravanix.client.android.deliveries.StubServerRule;
import com.dravanix.client.android.sdk.AndroidClientContext;
import com.dravanix.client.android.sdk.IAndroidClientContext;
import com.dravanix.client.file.strategy.IFileExistsStrategy;
import com.dravanix.client.rest.call.FileGetApiCall;
import com.dravanix.client.rest.call.FolderPostApiCall;
import com.dravanix.client.rest.call.KeyAccessUserGetApiCall;
import com.dravanix.client.rest.call.KeyPublicEmailGetApiCall;
import com.dravanix.client.rest.composite.FileDownloadingComposite;
import com.dravanix.client.rest.composite.PrivateKeyDecryptingAndLoadingComposite;
import com.dravanix.client.rest.composite.internal.AccessKeyDecryptionLoadingComposite;
import com.dravanix.client.rest.composite.internal.FileRegisterAndUploadingComposite;
import com.dravanix.content.FileContent;
import com.dravanix.dto.RecipientDTO;
import com.dravanix.model.IAccessible;
import com.dravanix.model.IRecipient;
import com.dravanix.model.rest.DRAVANIXFile;
import com.dravanix.model.rest.DRAVANIXPublicKey;

import java.io.File;
import java.nio.file.Files;
import java.security.Key;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * AccessManagerImpl through the app's client context against the REST stand-in: Alice
 * grants Bob access to a file she uploaded, and Bob can then download and decrypt it. A plain
 * application hosts the SDK. The owner's first self-grant, with no descriptor yet, creates one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AccessManagerImplTest {

    private static final String ALICE = "alice@a.example";
    private static final String BOB = "bob@b.example";
    private static final String CAROL = "carol@c.example";
    private static final String PASSWORD = "S3cretPass";

    /**
     * Its current user changes with every Accounts.logIn made by privateKey.
     */
    private final IAndroidClientContext context = AndroidClientContext.getInstance();
    @ClassRule
    public static final StubServerRule standIn = new StubServerRule();

    @Before
    public void setContext() {
        ((AndroidClientContext) context).setContext(AppLauncher.app());
    }

    @Test
    public void grantsARecipientAccessToAFile() throws Exception {
        // These users appear only in this test, so neither test depends on the other having run.
        Accounts.register(standIn.server(), ALICE, "+491701", PASSWORD);
        Accounts.register(standIn.server(), BOB, "+491702", PASSWORD);
        // Logging Alice in makes her the owner of the upload that follows.
        String alicePrivateKey = privateKey(ALICE);
        DRAVANIXFile file = upload(ALICE, "plan.txt", "the plan".getBytes("UTF-8"));
        // As owner, Alice can decrypt the file's access key with her private key.
        Key accessKey = context.executeCompositeSynchronous(new AccessKeyDecryptionLoadingComposite(file.getUuid(), alicePrivateKey));
        DRAVANIXPublicKey bobPublicKey = context.executeApiCallSynchronous(new KeyPublicEmailGetApiCall(BOB));
        // The map's keys are the property names that Jackson's convertValue maps onto
        // RecipientDTO.
        Map<String, String> bob = new HashMap<>();
        bob.put("uuid", bobPublicKey.getUserUuid());
        bob.put("address", BOB);
        bob.put("publicKey", bobPublicKey.getPublicKey());

        // The single IAccessible cast selects the overload that takes the already decrypted Key.
        // The other test uses the list form with a private key string.
        new AccessManagerImpl(context.getCryptoFactory(), context).grantAccess((IAccessible) file,
                Collections.<IRecipient>singletonList(new ObjectMapper().convertValue(bob, RecipientDTO.class)), accessKey);

        // A grant now exists for Bob's user uuid on this file.
        assertTrue(context.executeApiCallSynchronous(new KeyAccessUserGetApiCall(file.getUuid(), bobPublicKey.getUserUuid())));
        // Bob is logged in before fetching and downloading, so both run as him.
        String bobPrivateKey = privateKey(BOB);
        DRAVANIXFile shared = context.executeApiCallSynchronous(new FileGetApiCall(file.getUuid()) { });
        File downloaded = context.executeCompositeSynchronous(new FileDownloadingComposite(shared,
                Files.createTempDirectory("download").toFile(), bobPrivateKey, IFileExistsStrategy.STRATEGY_OVERWRITE));
        assertArrayEquals("the plan".getBytes("UTF-8"), Files.readAllBytes(downloaded.toPath()));
    }

    @Test
    public void theOwnersSelfGrantOnAFreshUploadCreatesADescriptorItsKeyDecrypts() throws Exception {
        Accounts.register(standIn.server(), CAROL, "+491703", PASSWORD);
        String carolPrivateKey = privateKey(CAROL);
        // Empty content is uploaded with no grant, not even for the owner.
        DRAVANIXFile file = upload(CAROL, "empty.txt", new byte[0]);
        // Carol is the current user, because privateKey has just logged her in.
        String carol = context.getUser().getUuid();
        // Before the self-grant, not even the owner holds access to the empty file.
        assertFalse(context.executeApiCallSynchronous(new KeyAccessUserGetApiCall(file.getUuid(), carol)));

        // No recipients, only the owner's private key string: the grant must create the owner's
        // own descriptor.
        new AccessManagerImpl(context.getCryptoFactory(), context).grantAccess(
                Collections.singletonList((IAccessible) file), Collections.<IRecipient>emptyList(), carolPrivateKey);

        assertTrue(context.executeApiCallSynchronous(new KeyAccessUserGetApiCall(file.getUuid(), carol)));
        Key accessKey = context.executeCompositeSynchronous(new AccessKeyDecryptionLoadingComposite(file.getUuid(), carolPrivateKey));
        // 32 bytes is a 256-bit AES key.
        assertEquals(32, accessKey.getEncoded().length);
    }

    /** Uploads the content as a file of the owner, who is logged in, into a new folder. */
    private DRAVANIXFile upload(String owner, String name, byte[] content) throws Exception {
        // Every upload writes its source into a fresh temporary directory, which is also passed as
        // the composite's folder.
        File source = new File(Files.createTempDirectory("access").toFile(), name);
        Files.write(source.toPath(), content);
        // The file goes into a new folder created just for this upload, and is owned by the given
        // user.
        return context.executeCompositeSynchronous(new FileRegisterAndUploadingComposite(
                context.executeApiCallSynchronous(new FolderPostApiCall("uploads", 3)).getUuid(), owner,
                new FileContent(source), source.getParentFile(), null));
    }

    private String privateKey(String email) throws Exception {
        // Logs the user in, which changes the context's user, and decrypts their private key with
        // the shared password.
        return context.executeCompositeSynchronous(new PrivateKeyDecryptingAndLoadingComposite(
                Accounts.logIn(email, PASSWORD).getSecuPassKey()));
    }
}
