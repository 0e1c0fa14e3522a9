/*
 * File deletion result event. Without an argument it reports failure; otherwise it reports the
 * given outcome.
 */
package com.dravanix.client.android.sdk.event.events.file;

import com.dravanix.client.android.sdk.event.events.ClientEventBase;

public class ClientEventFileDelete extends ClientEventBase {

	public ClientEventFileDelete()
	{
		super(false);
	}
	
	public ClientEventFileDelete(boolean isSuccessful) {
		super(isSuccessful);
	}
}
