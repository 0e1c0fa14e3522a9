/*
 * Hooks the encrypting file splitter so each encrypted segment it produces is sent to the server
 * as soon as it is split. For every segment, onSplit uploads the part file and then commits it
 * with its checksum and size, both calls blocking, so a segment is committed only after its upload
 * call has returned.
 */
package com.dravanix.client.file.split;

import com.dravanix.client.event.ClientEventScope;
import com.dravanix.client.rest.call.FileUploadSegmentCommitPostApiCall;
import com.dravanix.client.rest.call.FileUploadSegmentPostApiCall;
import com.dravanix.client.rest.executor.IRestApiExecutor;
import com.dravanix.file.segment.EncryptingFileSplitter;

import java.io.File;

import javax.crypto.SecretKey;

public class EncryptingAndUploadingFileSplitter extends EncryptingFileSplitter
{
    private final IRestApiExecutor executor;
    private final String fileUuid;
    /**
     * Handed unchanged to each segment upload call.
     */
    private ClientEventScope eventScope;

    /**
     * Constructor
     * @param file The file.
     * @param key The key.
     * @param fileUuid The file uuid.
     * @param executor The {@link IRestApiExecutor}.
     * @param eventScope The {@link ClientEventScope}.
     */
    public EncryptingAndUploadingFileSplitter( File file, SecretKey key, String fileUuid, IRestApiExecutor executor, ClientEventScope eventScope )
    {
        super( file, key );
        this.executor = executor;
        this.fileUuid = fileUuid;
        this.eventScope = eventScope;
    }    
    
    /* (non-Javadoc)
     * @see com.dravanix.file.segment.EncryptingFileSplitter#onSplit(java.io.File, int, java.lang.String, long)
     */
    @Override
    public void onSplit( File part, final int segmentNum, String checksum, long segmentSize ) throws Exception
    {
        FileUploadSegmentPostApiCall segmetCall = new FileUploadSegmentPostApiCall( fileUuid, segmentNum, part, eventScope );
        executor.executeApiCallSynchronous(  segmetCall );
        
        // Reached only if the upload call returned normally; an exception from either call leaves
        // onSplit uncaught and goes back to the splitter.
        FileUploadSegmentCommitPostApiCall commitCall = new FileUploadSegmentCommitPostApiCall( fileUuid, segmentNum, checksum, segmentSize );
        executor.executeApiCallSynchronous( commitCall );        
    }
}
