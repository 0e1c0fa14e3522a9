package com.dravanix.client.stream;

import com.dravanix.client.event.IClientEventPublisher;
import com.dravanix.client.event.events.impl.file.ClientEventFileSegmentBytesDownloaded;
import com.dravanix.client.event.events.impl.file.ClientEventFileSegmentBytesDownloadedSinceLastPublish;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reports the bytes read through it: every 64 KiB a
 * {@link ClientEventFileSegmentBytesDownloadedSinceLastPublish} with the bytes read since the
 * previous one, so listeners add them up. {@link #finish()} reports the rest.
 */
public class PublishingInputStream extends FilterInputStream {

    private static final long PUBLISH_THRESHOLD = 64 * 1024;

    private final IClientEventPublisher publisher;
    private long bytesRead;
    private long bytesSinceLastPublish;

    public PublishingInputStream(InputStream in, IClientEventPublisher publisher) {
        super(in);
        this.publisher = publisher;
    }

    @Override
    public int read() throws IOException {
        int b = super.read();
        if (b != -1) {
            count(1);
        }
        return b;
    }

    /**
     * FilterInputStream.read(byte[]) comes here too.
     */
    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        int n = super.read(b, off, len);
        if (n > 0) {
            count(n);
        }
        return n;
    }

    private void count(long n) {
        bytesRead += n;
        bytesSinceLastPublish += n;
        if (bytesSinceLastPublish >= PUBLISH_THRESHOLD) {
            publishSinceLastPublish();
        }
    }

    private void publishSinceLastPublish() {
        publisher.publish(new ClientEventFileSegmentBytesDownloadedSinceLastPublish(bytesSinceLastPublish));
        bytesSinceLastPublish = 0;
    }

    /**
     * Publishes the bytes not reported yet, then a {@link ClientEventFileSegmentBytesDownloaded}
     * with all bytes read. Does not close the stream.
     */
    public void finish() {
        if (bytesSinceLastPublish > 0) {
            publishSinceLastPublish();
        }
        publisher.publish(new ClientEventFileSegmentBytesDownloaded(bytesRead));
    }
}
