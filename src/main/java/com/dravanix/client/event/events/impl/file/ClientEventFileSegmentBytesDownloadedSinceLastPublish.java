/*
 * Scoped event carrying a long count of bytes downloaded since the previous publish; the field is
 * named bytesDownloaded but is read through getBytesDownloadedSinceLastPublish.
 */
package com.dravanix.client.event.events.impl.file;

import com.dravanix.client.event.ScopedClientEvent;

public class ClientEventFileSegmentBytesDownloadedSinceLastPublish extends ScopedClientEvent {

    private final long bytesDownloaded;

    public ClientEventFileSegmentBytesDownloadedSinceLastPublish(long bytesDownloaded) {
        this.bytesDownloaded = bytesDownloaded;
    }

    public long getBytesDownloadedSinceLastPublish() {
        return bytesDownloaded;
    }

}
