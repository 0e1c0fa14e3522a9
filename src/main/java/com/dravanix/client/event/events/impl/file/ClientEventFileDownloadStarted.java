/*
 * File event for a download start, carrying only the file name.
 */
package com.dravanix.client.event.events.impl.file;

public class ClientEventFileDownloadStarted extends AClientEventFile {

    public ClientEventFileDownloadStarted(String fileName) {
        super(fileName);
    }

}
