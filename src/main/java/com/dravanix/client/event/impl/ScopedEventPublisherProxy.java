/*
 * Wraps another publisher so that everything published through it carries one fixed scope. publish
 * stamps that scope onto scoped events, replacing any earlier scope, and then forwards them to the
 * wrapped publisher. Registration, removal and reset throw UnsupportedOperationException, so
 * listeners are managed on the wrapped publisher.
 */
package com.dravanix.client.event.impl;

import com.dravanix.client.event.ClientEventScope;
import com.dravanix.client.event.IClientEvent;
import com.dravanix.client.event.IClientEventListener;
import com.dravanix.client.event.IClientEventPublisher;
import com.dravanix.client.event.IScopedClientEvent;
import com.dravanix.util.Assert;

/**
 * Delegates the {@link #publish(IClientEvent)} method to the specified {@link IClientEventPublisher}
 * and sets the scope of events to the scope set in the constructor.
 */
public class ScopedEventPublisherProxy implements IClientEventPublisher {

	private IClientEventPublisher publisher;
	private ClientEventScope eventScope;

	public ScopedEventPublisherProxy(IClientEventPublisher publisher, ClientEventScope eventScope) {
		Assert.notNull(publisher, "Publisher must not be null!");
		Assert.notNull(eventScope, "Scope may not be null!");
		this.publisher = publisher;
		this.eventScope = eventScope;
	}
	
	@Override
	public void publish(IClientEvent event) {
		// Unscoped events are forwarded unchanged.
		if (IScopedClientEvent.class.isAssignableFrom(event.getClass()))
			((IScopedClientEvent) event).setScope(eventScope);
		publisher.publish(event);
	}

	@Override
	public void registerListener(IClientEventListener listener) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void unregisterListener(IClientEventListener listener) {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public void reset() {
		throw new UnsupportedOperationException();
	}

	public ClientEventScope getEventScope() {
		return eventScope;
	}
}
