/*
 * Extends the decrypting file builder so that each completed segment is announced as an event.
 * When the base builder calls completedSegment with a part number, a segment-assembled event
 * carrying that number is published.
 */
package com.dravanix.client.file.build;

import com.dravanix.client.event.IClientEventPublisher;
import com.dravanix.client.event.events.impl.file.ClientEventDonloadedSegmentAssembled;
import com.dravanix.file.segment.DecryptingFileBuilder;

import java.security.Key;

public class DecryptingFileBuilderWithClientEventPublisher extends DecryptingFileBuilder
{
    private final IClientEventPublisher publisher;

    /**
     * Constructor
     * @param key The passed {@link Key}.
     * @param publisher The passed {@link IClientEventPublisher}.
     */
    public DecryptingFileBuilderWithClientEventPublisher( Key key, IClientEventPublisher publisher )
    {
        super( key );
        this.publisher = publisher;
    }    
    
    /* (non-Javadoc)
     * @see com.dravanix.file.segment.DecryptingFileBuilder#completedSegment(int)
     */
    @Override
    public void completedSegment( int part )
    {
        // A null publisher is allowed; segments then complete silently with no event published.
        if ( publisher != null )
        {
            ClientEventDonloadedSegmentAssembled assembled = new ClientEventDonloadedSegmentAssembled( part );
            publisher.publish( assembled );
        }
    }
    
}
