/*
 * Scoped event carrying a count of uploaded segment bytes; unlike the download events its field is
 * not final, though there is no setter.
 */
package com.dravanix.client.event.events.impl.file;

import com.dravanix.client.event.ScopedClientEvent;

public class ClientEventFileSegmentBytesUploaded extends ScopedClientEvent {

    private long bytesUploaded;

    public ClientEventFileSegmentBytesUploaded(long bytesUploaded) {
        this.bytesUploaded = bytesUploaded;
    }

    public long getBytesUploaded() {
        return bytesUploaded;
    }

}
