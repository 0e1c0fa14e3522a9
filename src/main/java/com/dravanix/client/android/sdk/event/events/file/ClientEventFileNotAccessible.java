/*
 * Event for a file that cannot be accessed; it is always built as a failure naming that file.
 */
package com.dravanix.client.android.sdk.event.events.file;

import com.dravanix.model.rest.DRAVANIXFile;

public class ClientEventFileNotAccessible extends ClientEventFile {
	
	public ClientEventFileNotAccessible(DRAVANIXFile file) {
		super(false, file);
	}
}
