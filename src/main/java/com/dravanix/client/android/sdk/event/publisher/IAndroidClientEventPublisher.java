package com.dravanix.client.android.sdk.event.publisher;

import com.dravanix.client.event.ClientEventScope;
import com.dravanix.client.event.IClientEvent;
import com.dravanix.client.event.IClientEventListener;
import com.dravanix.client.event.IClientEventPublisher;

/**
 * Event publisher dispatches the registered Client Events to all registered listeners.
 */
public interface IAndroidClientEventPublisher extends IClientEventPublisher {

    /**
     * Publishes the requested events. Calls the notify method of each registered listener.
     * 
     * @param event
     *            The event to fire.
     */
    @Override
    void publish(final IClientEvent event);

    /**
     * Registers a listener for the requested events.
     * 
     * @param listener
     *            The listener to notify about registered events.
     */
    @Override
    void registerListener(final IClientEventListener listener);

    /**
     * Unregisters a listener for the requested events.
     * 
     * @param listener
     *            The listener to unregister.
     */
    @Override
    void unregisterListener(final IClientEventListener listener);

    /**
     * Publishes events, the related listener may have missed. Listeners may miss events, when they are stopped and the event fired.
     * 
     * @param eventScope
     *            The scope to which the events should be published.
     */
    void publishMissedEvents(final ClientEventScope eventScope);

    /**
     * Clears all previously cached events.
     */
    void clearCachedEvents();

}
