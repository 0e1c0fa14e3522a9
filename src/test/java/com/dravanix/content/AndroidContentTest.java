/*
 * Checks AndroidContent on a content URI served by a small provider that Robolectric registers,
 * and on file URIs. For the provider document, the name comes from the display-name column and the
 * length is 5 even though the SIZE column is null. The input stream is reopened on every call. A
 * file URI is named after its last path segment, and a missing file fails in the constructor.
 */
package com.dravanix.content;

import static org.junit.Assert.assertEquals;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import com.dravanix.client.android.deliveries.AppLauncher;
import com.dravanix.client.android.deliveries.HostApp;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class AndroidContentTest {

    /**
     * Writes "hello", 5 bytes in UTF-8, under the app's files directory. The provider below serves
     * the file named "7" made this way.
     */
    private static File file(String name) throws Exception {
        File file = new File(AppLauncher.app().getFilesDir(), name);
        FileUtils.writeStringToFile(file, "hello", "UTF-8");
        return file;
    }

    @Test
    public void aDocumentHasTheProvidersNameIsCountedAndIsReadAfreshEachTime() throws Exception {
        // Registers the provider under the authority that the URI on the next line uses.
        Robolectric.setupContentProvider(Documents.class, "documents.test");
        AndroidContent content = new AndroidContent(Uri.parse("content://documents.test/document/7"));

        assertEquals("Offer.pdf", content.getName());
        // The provider reports a null size, yet the length is 5, the byte count of "hello".
        assertEquals(5, content.length());
        // Reading twice shows that each getInputStream call gives a new stream from the start, not
        // one the first loop already used up.
        for (int i = 0; i < 2; i++) {
            try (InputStream in = content.getInputStream()) {
                assertEquals("hello", IOUtils.toString(in, "UTF-8"));
            }
        }
    }

    @Test
    public void aFileIsNamedByItsPath() throws Exception {
        // No provider is involved; the name is the last segment of the file path.
        assertEquals("notes.txt", new AndroidContent(Uri.fromFile(file("notes.txt"))).getName());
    }

    @Test(expected = FileNotFoundException.class)
    public void aMissingFileIsNotFound() throws Exception {
        // The constructor itself throws, with no later method call needed.
        new AndroidContent(Uri.fromFile(new File("/nonexistent/a.txt")));
    }

    /** Serves one document, with an opaque id and no size, as some pickers' providers do. */
    public static class Documents extends ContentProvider {
        /**
         * Ignores the URI and projection and always returns one row: the name and a null size.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            cursor.addRow(new Object[]{"Offer.pdf", null});
            return cursor;
        }

        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            try {
                // Every open rewrites and serves file "7", whatever URI was asked for.
                return ParcelFileDescriptor.open(file("7"), ParcelFileDescriptor.MODE_READ_ONLY);
            } catch (Exception e) {
                // openFile may only throw FileNotFoundException, so any other failure is wrapped
                // in one.
                throw new FileNotFoundException(e.toString());
            }
        }

        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
    }
}
