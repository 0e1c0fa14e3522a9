/*
 * Listener that exposes a ClientEventScope alongside its event types.
 */
package com.dravanix.client.event;

public interface IScopedClientEventListener extends IClientEventListener {

    ClientEventScope getScope();

}
