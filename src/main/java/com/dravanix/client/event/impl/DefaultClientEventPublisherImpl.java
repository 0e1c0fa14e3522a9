/*
 * Dispatches client events to listeners registered per exact event class, keeping one listener
 * list per class in a map guarded by the instance lock. registerListener files a listener under
 * each class its getEventTypes returns, and unregisterListener removes it from every list. reset
 * drops all registrations. publish calls listeners in registration order, gives scoped listeners
 * only events with a matching scope, and keeps its place when listeners unregister during
 * delivery.
 */
package com.dravanix.client.event.impl;

import com.dravanix.client.event.ClientEventScope;
import com.dravanix.client.event.IClientEvent;
import com.dravanix.client.event.IClientEventListener;
import com.dravanix.client.event.IClientEventPublisher;
import com.dravanix.client.event.IScopedClientEvent;
import com.dravanix.client.event.IScopedClientEventListener;
import com.dravanix.util.Assert;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DefaultClientEventPublisherImpl implements IClientEventPublisher {
	
	/**
	 * publish looks up only the event's own runtime class, so a listener registered for a
	 * supertype does not receive subclass events.
	 */
	private Map<Class<IClientEvent>, List<IClientEventListener>> eventTypeToListenersMap;

	public DefaultClientEventPublisherImpl() {
		eventTypeToListenersMap = new HashMap<Class<IClientEvent>, List<IClientEventListener>>();
	}
	
	@Override
	public synchronized void publish(IClientEvent event) {
		Assert.notNull(event, "Event may not be null!");
		
		@SuppressWarnings("unchecked")
		Class<IClientEvent> eventType = (Class<IClientEvent>) event.getClass();
		List<IClientEventListener> list = eventTypeToListenersMap.get(eventType);
		if (list != null) {
			synchronized (list) {
				for (int i = 0; i < list.size(); i++) {
					IClientEventListener listener = list.get(i);
					if (listener instanceof IScopedClientEventListener) {
						IScopedClientEventListener scopedListener = (IScopedClientEventListener) listener;
						if (event instanceof IScopedClientEvent) {
							IScopedClientEvent scopedEvent = (IScopedClientEvent) event;
							ClientEventScope scope = scopedEvent.getScope();
							// A scoped listener never receives unscoped events, nor scoped events
							// whose scope is null or differs from its own.
							if (scope != null && scopedListener.getScope().equals(scope)) {
								scopedListener.onEventFired(scopedEvent);
							}
						}
					} else {
						listener.onEventFired(event);					
					}
					// Continue from the current listener's position, which shifts if listeners were removed.
					int pos = list.indexOf(listener);
					// If the listener is gone, i - 1 plus the loop's i++ revisits index i, which
					// now holds the next listener. Listeners calling back into this publisher
					// succeed because Java locks are reentrant for the publishing thread.
					i = pos >= 0 ? pos : i - 1;
				}
			}
		}
	}
	
	@Override
	public synchronized void registerListener(IClientEventListener listener) {
		Assert.notNull(listener, "Listener may not be null!");
		Class<IClientEvent>[] eventTypes = listener.getEventTypes();
		Assert.notNull(eventTypes, "Event listeners must register at least one event type!");
		
		for (int i = 0; i < eventTypes.length; i++) {
			Class<IClientEvent> eventType = eventTypes[i];
			
			List<IClientEventListener> list = eventTypeToListenersMap.get(eventType);
			if (list == null) {
				list = new ArrayList<IClientEventListener>();
				eventTypeToListenersMap.put(eventType, list);
			}
			// Duplicates per type are skipped, so one publish calls a listener at most once.
			if (!list.contains(listener))
				list.add(listener);
		}
	}

	@Override
	public synchronized void unregisterListener(IClientEventListener listener) {
		Assert.notNull(listener, "Listener may not be null!");
		for (Map.Entry<Class<IClientEvent>, List<IClientEventListener>> entry : eventTypeToListenersMap.entrySet()) {
			List<IClientEventListener> value = entry.getValue();
			// Emptied lists stay in the map until reset.
			if (value.contains(listener))
				value.remove(listener);
		}
	}
	
	@Override
	public synchronized void reset() {
		eventTypeToListenersMap.clear();
	}

}
