/*
 * Marker event with no state of its own beyond its scoped parent.
 */
package com.dravanix.client.android.sdk.event.events.base;

import com.dravanix.client.event.ScopedClientEvent;

public class ClientEventNoInternet extends ScopedClientEvent {
}
