/*
 * Base event that records whether an operation succeeded and, optionally, the exception behind a
 * failure.
 */
package com.dravanix.client.android.sdk.event.events;

import com.dravanix.client.event.ScopedClientEvent;

public class ClientEventBase extends ScopedClientEvent {

    /**
     * Both constructors overwrite this default.
     */
    private boolean isSuccessful = false;
    private final Exception exception;

    /**
     * Leaves the exception null, so getException returns null for events built this way.
     */
    public ClientEventBase(final boolean isSuccessful)
    {
        this.isSuccessful = isSuccessful;
        this.exception = null;
    }

    public ClientEventBase(final boolean isSuccessful, final Exception exception)
    {
        this.isSuccessful = isSuccessful;
        this.exception = exception;
    }

    public boolean isSuccessful() {
        return isSuccessful;
    }

    public Exception getException() {
        return exception;
    }
}
