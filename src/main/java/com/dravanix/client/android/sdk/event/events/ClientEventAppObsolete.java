/*
 * Event reporting an obsolete app; it is always marked unsuccessful and carries no exception.
 */
package com.dravanix.client.android.sdk.event.events;

public class ClientEventAppObsolete extends ClientEventBase {

	public ClientEventAppObsolete() {
		super(false);
	}
}
