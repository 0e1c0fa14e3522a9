package com.dravanix.client.android.deliveries.utils;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.FileNotFoundException;
import java.util.List;

/**
 * Lets a viewer app read content this app may read, e.g. a picked attachment, which the viewer
 * itself may have no permission for. A relayed Uri is content://AUTHORITY/{original Uri} with
 * the original Uri as its one (encoded) path segment. The provider is not exported; a viewer reads
 * only the Uri granted to it by the intent, and only for reading.
 */
public class UriRelayProvider extends ContentProvider {

    public static final String AUTHORITY = "com.dravanix.client.android.deliveries.relay";

    private static final String[] OPENABLE_COLUMNS = {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE};

    /**
     * @return an ACTION_VIEW intent for the relayed Uri with read permission granted to the app
     * that handles it
     */
    public static Intent buildRelayedIntent(Activity activity, Uri uri, String mimeType) {
        Uri relayedUri = new Uri.Builder()
                .scheme(ContentResolver.SCHEME_CONTENT)
                .authority(AUTHORITY)
                .appendPath(uri.toString())
                .build();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(relayedUri, mimeType);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        if (!"r".equals(mode)) {
            throw new FileNotFoundException("Relayed content is read-only: " + uri);
        }
        Uri originalUri = getOriginalUri(uri);
        if (originalUri == null) {
            throw new FileNotFoundException("Not a relayed Uri: " + uri);
        }
        return getContext().getContentResolver().openAssetFileDescriptor(originalUri, "r");
    }

    /**
     * Answers only the name and size of the content; null for a file Uri.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Uri originalUri = getOriginalUri(uri);
        if (originalUri == null) {
            return null;
        }
        return getContext().getContentResolver().query(originalUri, OPENABLE_COLUMNS, null, null, null);
    }

    @Override
    public String getType(Uri uri) {
        Uri originalUri = getOriginalUri(uri);
        if (originalUri == null) {
            return null;
        }
        return getContext().getContentResolver().getType(originalUri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("Relayed content is read-only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Relayed content is read-only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Relayed content is read-only");
    }

    /**
     * @return the Uri a relayed Uri stands for, or null if it is not one built here
     */
    private static Uri getOriginalUri(Uri relayedUri) {
        List<String> segments = relayedUri.getPathSegments();
        if (!AUTHORITY.equals(relayedUri.getAuthority()) || segments.size() != 1) {
            return null;
        }
        return Uri.parse(segments.get(0));
    }
}
