package com.dravanix.client.android.sdk.event.events.base;

import com.dravanix.client.event.ScopedClientEvent;

/**
 * Event thrown if an ssl handshake with the server failed.
 */
public class ClientEventSSLHandshakeFailed extends ScopedClientEvent {
}
