/*
 * Scoped event carrying the index of a downloaded segment; it has no file name, and its scope
 * starts null.
 */
package com.dravanix.client.event.events.impl.file;

import com.dravanix.client.event.ScopedClientEvent;

public class ClientEventDonloadedSegmentAssembled extends ScopedClientEvent {

    private final int segmentIndex;

    public ClientEventDonloadedSegmentAssembled(int segmentIndex) {
        this.segmentIndex = segmentIndex;
    }

    public int getSegmentIndex() {
        return segmentIndex;
    }

}
