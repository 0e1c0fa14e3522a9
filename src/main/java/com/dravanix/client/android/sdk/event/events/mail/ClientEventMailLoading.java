/*
 * Mail loading result event that holds the loaded mail info.
 */
package com.dravanix.client.android.sdk.event.events.mail;

import com.dravanix.client.android.sdk.event.events.ClientEventBase;
import com.dravanix.client.model.info.IMailInfo;

public class ClientEventMailLoading extends ClientEventBase {

	private final IMailInfo mail;
	
	public ClientEventMailLoading()
	{
		super(false);
		this.mail = null;
	}
	
	/**
	 * Records an exception with the outcome and leaves mail null, while the mail constructor
	 * leaves the exception null.
	 */
	public ClientEventMailLoading(final boolean success, final Exception e)
	{
		super(success, e);
		this.mail = null;
	}
	
	public ClientEventMailLoading(boolean isSuccessful, IMailInfo mail) {
		super(isSuccessful);
		this.mail = mail;
	}

	public IMailInfo getMail() {
		return mail;
	}
}
