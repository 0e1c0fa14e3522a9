package com.dravanix.client.event;

/**
 * Dummy class for global events.
 *
 */
public class GlobalClientEvent implements IClientEvent {

}
