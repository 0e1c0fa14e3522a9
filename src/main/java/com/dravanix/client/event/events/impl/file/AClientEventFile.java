/*
 * Abstract scoped event carrying a file name fixed at construction; its scope starts null and is
 * set separately.
 */
package com.dravanix.client.event.events.impl.file;

import com.dravanix.client.event.ScopedClientEvent;

public abstract class AClientEventFile extends ScopedClientEvent {

    private final String fileName;

    public AClientEventFile(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }

}
