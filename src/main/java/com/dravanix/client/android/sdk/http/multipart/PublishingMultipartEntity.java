package com.dravanix.client.android.sdk.http.multipart;

import com.dravanix.client.event.ClientEventScope;
import com.dravanix.client.event.IClientEventPublisher;
import com.dravanix.client.stream.PublishingOutputStream;
import com.dravanix.util.Assert;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.MultipartEntity;

/**
 * A special subclass of {@link MultipartEntity} that allows the user to hook into the writing process via the event system.
 */
public class PublishingMultipartEntity extends MultipartEntity {

	/**
	 * The publisher is never null once constructed; the event scope may be null and is passed on
	 * as given.
	 */
	private IClientEventPublisher publisher;
	private ClientEventScope eventScope;

	/**
	 * Creates a new instance of this {@link PublishingMultipartEntity} that will use and fire events according to said {@link IClientEventPublisher}
	 * @param publisher A {@link IClientEventPublisher} to publish events on
	 * @param eventScope The {@link ClientEventScope} to use for all events published
	 */
	public PublishingMultipartEntity(IClientEventPublisher publisher, ClientEventScope eventScope) {
		Assert.notNull(publisher, "Publisher is required for event publishing!");
		this.publisher = publisher;
		this.eventScope = eventScope;
	}

	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		// Each writeTo wraps the target stream anew, so every write of the body reports through
		// the publisher for that pass only, and all parts go through the wrapper.
		PublishingOutputStream publishingOS = new PublishingOutputStream(this.eventScope, outstream, publisher);
		super.writeTo(publishingOS);
	}

}
