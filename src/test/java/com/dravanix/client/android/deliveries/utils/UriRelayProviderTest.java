/*
 * Writes a file into the app's files directory and asks UriRelayProvider for a view intent on it.
 * The test then checks three things about the intent: its URI uses the provider's authority, it
 * carries the read grant, and reading that URI through the content resolver returns the file's
 * text.
 */
package com.dravanix.client.android.deliveries.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Intent;
import android.net.Uri;

import com.dravanix.client.android.deliveries.AppLauncher;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class UriRelayProviderTest {

    @Test
    public void aViewerReadsTheAttachedFileThroughTheRelay() throws Exception {
        // The file name contains a space, so the file URI has a character that needs escaping.
        File file = new File(AppLauncher.app().getFilesDir(), "offer 1.txt");
        FileUtils.writeStringToFile(file, "hello world", "UTF-8");

        Intent intent = UriRelayProvider.buildRelayedIntent(null, Uri.fromFile(file), "text/plain");

        assertEquals(UriRelayProvider.AUTHORITY, intent.getData().getAuthority());
        // Other flags may also be set. Masking with the read-grant flag and getting a nonzero
        // result shows the grant is among them.
        assertNotEquals(0, intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The relayed URI is opened through the content resolver, not as a file path.
        // Try-with-resources closes the stream.
        try (InputStream in = AppLauncher.app().getContentResolver().openInputStream(intent.getData())) {
            assertEquals("hello world", IOUtils.toString(in, "UTF-8"));
        }
    }
}
