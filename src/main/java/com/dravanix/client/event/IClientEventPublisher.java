/*
 * Contract for registering and removing event listeners, publishing events to them, and a reset
 * operation.
 */
package com.dravanix.client.event;

public interface IClientEventPublisher {

    void registerListener(IClientEventListener listener);

    void unregisterListener(IClientEventListener listener);

    void publish(IClientEvent event);

    void reset();

}
