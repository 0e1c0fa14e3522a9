package com.dravanix.client.android.sdk.service.upload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.dravanix.client.android.deliveries.Accounts;
import com.dravanix.client.android.deliveries.AppLauncher;
import com.dravanix.client.android.deliveries.StubServerRule;
import com.dravanix.client.android.sdk.AndroidClientContext;
import com.dravanix.client.android.sdk.IAndroidClientContext;
import com.dravanix.client.file.strategy.IFileExistsStrategy;
import com.dravanix.client.rest.call.FolderChildrenGetApiCall;
import com.dravanix.client.rest.call.FolderPostApiCall;
import com.dravanix.client.rest.composite.FileDownloadingComposite;
import com.dravanix.client.rest.composite.PrivateKeyDecryptingAndLoadingComposite;
import com.dravanix.model.rest.DRAVANIXFile;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Random;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * UploadService.uploadFile against the REST stand-in: the service, run by Robolectric's
 * service controller, registers, encrypts and uploads the file into the folder and broadcasts the
 * result. A plain application hosts the SDK.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UploadServiceTest {

    private final IAndroidClientContext context = AndroidClientContext.getInstance();
    @ClassRule
    public static final StubServerRule standIn = new StubServerRule();

    @Test
    public void uploadsAFileIntoAFolder() throws Exception {
        Application app = AppLauncher.app();
        ((AndroidClientContext) context).setContext(app);
        Accounts.register(standIn.server(), "alice@a.example", "+491701", "Alic3Secret");
        // The private key is decrypted from the key in the login credentials. It is needed later
        // to decrypt the downloaded file.
        String privateKey = context.executeCompositeSynchronous(new PrivateKeyDecryptingAndLoadingComposite(
                Accounts.logIn("alice@a.example", "Alic3Secret").getSecuPassKey()));
        String folderUuid = context.executeApiCallSynchronous(new FolderPostApiCall("docs", 3)).getUuid();
        File source = new File(Files.createTempDirectory("upload").toFile(), "notes.bin");
        // Random(1) always produces the same 70000 bytes, so every run uploads the same content.
        byte[] content = new byte[70000];
        new Random(1).nextBytes(content);
        Files.write(source.toPath(), content);
        // Earlier service starts are cleared, so the next started service is the one uploadFile
        // starts.
        shadowOf(app).clearStartedServices();

        UploadService.uploadFile(app, folderUuid, source.getPath());
        // Robolectric does not run started services on its own. The intent is captured and the
        // service is built and started from it here.
        Intent started = shadowOf(app).getNextStartedService();
        Robolectric.buildService(UploadService.class, started).create().startCommand(0, 1);

        assertEquals(UploadServiceBase.BROADCAST_UPLOAD_SERVICE_UPLOAD_COMPLETED, awaitResult(app));
        List<DRAVANIXFile> files = context.executeApiCallSynchronous(new FolderChildrenGetApiCall(folderUuid)).getFiles();
        // The folder was just created, so the uploaded file is its only child.
        assertEquals("notes.bin", files.get(0).getName());
        File downloaded = context.executeCompositeSynchronous(new FileDownloadingComposite(files.get(0),
                Files.createTempDirectory("download").toFile(), privateKey, IFileExistsStrategy.STRATEGY_OVERWRITE));
        assertArrayEquals(content, Files.readAllBytes(downloaded.toPath()));
    }

    /** The action of the completed or failed broadcast, once the service's worker has sent it. */
    private static String awaitResult(Application app) throws InterruptedException {
        // The worker has 30 seconds in real time to send a broadcast before the test gives up.
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            // Each round runs 10 ms of main-looper work so that posted work can run, then scans
            // every broadcast sent so far.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            for (Intent intent : shadowOf(app).getBroadcastIntents()) {
                String action = intent.getAction();
                if (action.equals(UploadServiceBase.BROADCAST_UPLOAD_SERVICE_UPLOAD_COMPLETED)
                        || action.equals(UploadServiceBase.BROADCAST_UPLOAD_SERVICE_UPLOAD_FAILED)) {
                    // A failed upload is returned too. The test then fails on the assertion
                    // straight away instead of waiting out the deadline.
                    return action;
                }
            }
            // This real sleep gives the worker thread time to run between rounds.
            Thread.sleep(10);
        }
        throw new AssertionError("No upload result broadcast");
    }
}
