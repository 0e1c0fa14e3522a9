package com.dravanix.content;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import com.dravanix.client.android.sdk.AndroidClientContext;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Content behind an Android Uri, e.g. a file picked with ACTION_GET_CONTENT. Name and length are
 * read once, when it is created (off the main thread); the stream is opened anew on each call.
 */
public class AndroidContent implements IContent {

	private static final long serialVersionUID = 2417965093318240561L;

	/**
	 * Uri is not Serializable, so it is kept as its string.
	 */
	private final String uri;
	private final String name;
	private final long length;

	/**
	 * The name is the provider's display name, else the Uri's last path segment. The length is the
	 * provider's size, else the bytes are counted.
	 *
	 * @throws FileNotFoundException if the content cannot be opened or read
	 */
	public AndroidContent(Uri uri) throws FileNotFoundException {
		this.uri = uri.toString();
		ContentResolver resolver = getContentResolver();

		String displayName = null;
		long size = -1;
		// Null for file Uris, which have no provider to ask.
		Cursor cursor = resolver.query(uri, new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE}, null, null, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
					if (nameIndex >= 0) {
						displayName = cursor.getString(nameIndex);
					}
					int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
					if (sizeIndex >= 0 && !cursor.isNull(sizeIndex)) {
						size = cursor.getLong(sizeIndex);
					}
				}
			} finally {
				cursor.close();
			}
		}

		// Opening the stream also tells whether the content exists.
		InputStream in = openInputStream(resolver, uri);
		try {
			if (size < 0) {
				size = 0;
				byte[] buffer = new byte[8192];
				int read;
				while ((read = in.read(buffer)) != -1) {
					size += read;
				}
			}
		} catch (IOException e) {
			FileNotFoundException notReadable = new FileNotFoundException("Content could not be read: " + uri);
			notReadable.initCause(e);
			throw notReadable;
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				// nothing left to read
			}
		}

		this.name = displayName != null ? displayName : uri.getLastPathSegment();
		this.length = size;
	}

	public Uri getUri() {
		return Uri.parse(uri);
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public long length() {
		return length;
	}

	@Override
	public boolean isDirectory() {
		return false;
	}

	@Override
	public InputStream getInputStream() throws IOException {
		return openInputStream(getContentResolver(), getUri());
	}

	private static ContentResolver getContentResolver() {
		return AndroidClientContext.getInstance().getContext().getContentResolver();
	}

	private static InputStream openInputStream(ContentResolver resolver, Uri uri) throws FileNotFoundException {
		InputStream in = resolver.openInputStream(uri);
		if (in == null) {
			throw new FileNotFoundException("Content could not be opened: " + uri);
		}
		return in;
	}
}
