package com.dravanix.client.event.listeners.mail;

import com.dravanix.client.event.ClientEventScope;
import com.dravanix.client.event.IClientEvent;
import com.dravanix.client.event.events.impl.mail.ClientEventMailAttachmentsLoaded;
import com.dravanix.client.event.events.impl.mail.ClientEventMailLoaded;
import com.dravanix.client.event.events.impl.mail.ClientEventMailMessageDecrypted;
import com.dravanix.client.event.listeners.ScopedClientEventListener;
import com.dravanix.client.model.info.IMailInfo;
import com.dravanix.model.rest.DRAVANIXMail;

/**
 * An event listener facility that is listening to mail loading events like
 * {@link ClientEventMailLoaded} when the mail has been loaded, {@link ClientEventMailMessageDecrypted}
 * when the mail message has been decrypted and {@link ClientEventMailAttachmentsLoaded} when the
 * attachments of the mail have been loaded.
 */
public abstract class MailWithAttachmentsLoadingEventListener extends ScopedClientEventListener {

	/**
	 * Only these exact classes reach this listener through DefaultClientEventPublisherImpl, which
	 * looks listeners up by the event's runtime class.
	 */
	private static final Class<IClientEvent>[] EVENT_TYPES = new Class[] {
		ClientEventMailLoaded.class,
		ClientEventMailMessageDecrypted.class, 
		ClientEventMailAttachmentsLoaded.class
	};
	
	/**
	 * Without a scope, ignoreEvent lets every event through.
	 */
	public MailWithAttachmentsLoadingEventListener() {
		super();
	}
	
	/**
	 * Only events carrying a scope equal to this one are handled.
	 */
	public MailWithAttachmentsLoadingEventListener(ClientEventScope scope) {
		super(scope);
	}

	@Override
	public Class<IClientEvent>[] getEventTypes() {
		return EVENT_TYPES;
	}

	@Override
	public void onEventFired(IClientEvent event) {
		// Ignored events get no callback at all.
		if (ignoreEvent(event))
			return;
		
		// Each event triggers at most one callback; events of other classes are silently skipped.
		if (ClientEventMailLoaded.class.isAssignableFrom(event.getClass())) {
			// When delivered by DefaultClientEventPublisherImpl, callbacks run on the publishing
			// thread while its lock is held, blocking other publish and register calls until they
			// return.
			onMailLoaded(
					((ClientEventMailLoaded) event).getMail());		
		} else if (ClientEventMailMessageDecrypted.class.isAssignableFrom(event.getClass())) {
			onMailMessageDecrypted(
					((ClientEventMailMessageDecrypted) event).getMail());
		} else if (ClientEventMailAttachmentsLoaded.class.isAssignableFrom(event.getClass())) {
			onMailAttachmentsLoaded(
					((ClientEventMailAttachmentsLoaded) event).getMail());
		}
		
		
	}
	
	/**
	 * Is called when the file attachments of the mail have been loaded.
	 * The {@link IMailInfo} interface provides access to the file meta data of the mail
	 * attachments.
	 */
	public abstract void onMailAttachmentsLoaded(IMailInfo mail);
	
	/**
	 * Is called when the mail has been loaded.
	 */
	public abstract void onMailLoaded(DRAVANIXMail mail);
	
	/**
	 * Is called when the subject and message body of the mail have been decrypted.
	 */
	public abstract void onMailMessageDecrypted(DRAVANIXMail mail);
}
