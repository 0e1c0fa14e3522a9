/*
 * Mail deletion result event. The no-argument constructor reports failure, and the other reports
 * the given outcome.
 */
package com.dravanix.client.android.sdk.event.events.mail;

import com.dravanix.client.android.sdk.event.events.ClientEventBase;

public class ClientEventMailDelete extends ClientEventBase {

	public ClientEventMailDelete()
	{
		super(false);
	}
	
	public ClientEventMailDelete(boolean isSuccessful)
	{
		super(isSuccessful);
	}
}
