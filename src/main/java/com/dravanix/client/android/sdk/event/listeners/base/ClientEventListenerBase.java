/*
 * Holds the scope that IScopedClientEventListener exposes for the listener subclasses; the scope
 * is set at construction and can be replaced later through setScope.
 */
package com.dravanix.client.android.sdk.event.listeners.base;

import com.dravanix.client.event.ClientEventScope;
import com.dravanix.client.event.IScopedClientEventListener;

public abstract class ClientEventListenerBase implements IScopedClientEventListener {

    /**
     * Not final, because setScope may replace it after construction.
     */
    private ClientEventScope eventScope;

    protected ClientEventListenerBase(ClientEventScope eventScope) {
        this.eventScope = eventScope;
    }

    @Override
    public ClientEventScope getScope() {
        return this.eventScope;
    }

    public void setScope(ClientEventScope eventScope) {
        this.eventScope = eventScope;
    }

}
