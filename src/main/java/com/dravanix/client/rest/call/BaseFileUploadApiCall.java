package com.dravanix.client.rest.call;

import com.dravanix.client.event.ClientEventScope;
import com.dravanix.service.http.IHttpMethodPOST;

import java.io.File;

/**
 * Base file upload.
 *
 * @param <E> The return type.
 */
public abstract class BaseFileUploadApiCall<E> extends AbstractRestApiCall<IHttpMethodPOST,E,E>
{
    /**
     * The multipart part name under which the file is attached.
     */
    private static final String FILES = "files";
    
    private File file;
    private ClientEventScope eventScope;

    /**
     * @param file The {@link File}.
     * @param eventScope The {@link ClientEventScope}.
     */
    public BaseFileUploadApiCall( File file, ClientEventScope eventScope )
    {
        super( IHttpMethodPOST.class );
        this.file = file;
        this.eventScope = eventScope;
    }

    /**
     * Sets the event scope and attaches the file as multipart content.
     */
    @Override
    public void processRequest( IHttpMethodPOST httpMethod ) throws Exception
    {
        // super runs first so that the UTF-8 charset is set before the multipart body is attached.
        super.processRequest( httpMethod );
        httpMethod.setEventScope( eventScope );
        httpMethod.setBodyMultiPartContent( FILES, file );
    }
}
