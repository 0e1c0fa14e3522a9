package com.dravanix.client.event;

/**
 * 
 * Describes a callback which gets notified when an event
 * {@link #onEventFired(IClientEvent)} is fired within a given context.
 * 
 */
public interface IClientEventListener {

    /**
     * Receives events of the types returned by getEventTypes.
     */
    void onEventFired(IClientEvent event);

    /**
     * Returns the event types this listener listens to
     */
    Class<IClientEvent>[] getEventTypes();

}
