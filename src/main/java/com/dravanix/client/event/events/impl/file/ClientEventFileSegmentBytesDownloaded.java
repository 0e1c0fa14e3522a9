/*
 * Scoped event carrying a long count of downloaded segment bytes, fixed at construction; the scope
 * stays null until it is set.
 */
package com.dravanix.client.event.events.impl.file;

import com.dravanix.client.event.ScopedClientEvent;

public class ClientEventFileSegmentBytesDownloaded extends ScopedClientEvent {

    private final long bytesDownloaded;

    public ClientEventFileSegmentBytesDownloaded(long bytesDownloaded) {
        this.bytesDownloaded = bytesDownloaded;
    }

    public long getBytesDownloaded() {
        return bytesDownloaded;
    }

}
