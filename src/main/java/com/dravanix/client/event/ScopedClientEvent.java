/*
 * Base implementation of IScopedClientEvent that holds a single scope reference. The no-argument
 * constructor leaves the scope null until setScope is called.
 */
package com.dravanix.client.event;

public class ScopedClientEvent implements IScopedClientEvent {

    private ClientEventScope scope;

    public ScopedClientEvent() {
        super();
    }

    public ScopedClientEvent(ClientEventScope scope) {
        super();
        this.scope = scope;
    }

    public ClientEventScope getScope() {
        return scope;
    }

    public void setScope(ClientEventScope scope) {
        this.scope = scope;
    }

}
