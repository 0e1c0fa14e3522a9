/*
 * Download completion event that adds a cancel flag, held separately from the success flag.
 */
package com.dravanix.client.android.sdk.event.events.file;

import com.dravanix.model.rest.DRAVANIXFile;

public class ClientEventFileDownloadFinished extends ClientEventFile {

	/**
	 * Set only by the three-argument constructor. The no-argument form gives a failed, uncancelled
	 * event with no file.
	 */
	private final boolean isCanceled;
	
	public ClientEventFileDownloadFinished()
	{
		super(false, null);
		this.isCanceled = false;
	}
	
	public ClientEventFileDownloadFinished(boolean isSuccessful, DRAVANIXFile file, boolean isCanceled) {
		super(isSuccessful, file);
		this.isCanceled = isCanceled;
	}

	public boolean isCanceled() {
		return isCanceled;
	}
}
