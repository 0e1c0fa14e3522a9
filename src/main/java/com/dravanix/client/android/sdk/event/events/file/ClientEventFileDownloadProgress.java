/*
 * Download progress event carrying the file and a progress value.
 */
package com.dravanix.client.android.sdk.event.events.file;

import com.dravanix.model.rest.DRAVANIXFile;

public class ClientEventFileDownloadProgress extends ClientEventFile {

	/**
	 * Stored as given with no range check. The no-argument constructor sets 0, a failed flag and
	 * no file.
	 */
	private final int progress;
	
	public ClientEventFileDownloadProgress()
	{
		super(false, null);
		this.progress = 0;
	}
	
	public ClientEventFileDownloadProgress(boolean isSuccessful, DRAVANIXFile file, int progress) {
		super(isSuccessful, file);
		this.progress = progress;
	}

	public int getProgress() {
		return progress;
	}
}
