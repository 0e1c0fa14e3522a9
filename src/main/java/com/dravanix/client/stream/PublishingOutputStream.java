package com.dravanix.client.stream;

import com.dravanix.client.event.ClientEventScope;
import com.dravanix.client.event.IClientEventPublisher;
import com.dravanix.client.event.events.impl.file.ClientEventFileSegmentBytesUploaded;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Reports the bytes written through it as {@link ClientEventFileSegmentBytesUploaded} events in
 * the given scope (may be null). Each event holds the bytes since the previous one, so listeners
 * add them up. An event goes out every 64 KiB and on flush (close flushes).
 */
public class PublishingOutputStream extends FilterOutputStream {

    private static final long PUBLISH_THRESHOLD = 64 * 1024;

    private final ClientEventScope scope;
    private final IClientEventPublisher publisher;
    private long bytesSinceLastPublish;

    public PublishingOutputStream(ClientEventScope scope, OutputStream out, IClientEventPublisher publisher) {
        super(out);
        this.scope = scope;
        this.publisher = publisher;
    }

    @Override
    public void write(int b) throws IOException {
        out.write(b);
        count(1);
    }

    /**
     * Writes the array in one call; FilterOutputStream.write(byte[]) comes here too.
     */
    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
        count(len);
    }

    @Override
    public void flush() throws IOException {
        publish();
        out.flush();
    }

    private void count(long n) {
        bytesSinceLastPublish += n;
        if (bytesSinceLastPublish >= PUBLISH_THRESHOLD) {
            publish();
        }
    }

    private void publish() {
        if (bytesSinceLastPublish > 0) {
            ClientEventFileSegmentBytesUploaded event = new ClientEventFileSegmentBytesUploaded(bytesSinceLastPublish);
            event.setScope(scope);
            publisher.publish(event);
            bytesSinceLastPublish = 0;
        }
    }
}
