/*
 * Event for a file operation that carries the affected file next to the success flag. The
 * no-argument form is a failure with no file.
 */
package com.dravanix.client.android.sdk.event.events.file;

import com.dravanix.client.android.sdk.event.events.ClientEventBase;
import com.dravanix.model.rest.DRAVANIXFile;

public class ClientEventFile extends ClientEventBase {

	private final DRAVANIXFile fileNode;
	
	public ClientEventFile()
	{
		super(false);
		this.fileNode = null;
	}
	
	public ClientEventFile(boolean isSuccessful, DRAVANIXFile file)
	{
		super(isSuccessful);
		this.fileNode = file;
	}

	public DRAVANIXFile getFile() {
		return fileNode;
	}
}
