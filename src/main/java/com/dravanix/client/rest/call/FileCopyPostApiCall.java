package com.dravanix.client.rest.call;

import com.dravanix.dto.rest.FileREST;
import com.dravanix.dto.rest.wrapper.FileRESTWrapper;
import com.dravanix.model.rest.DRAVANIXFile;
import com.dravanix.service.http.IHttpMethodPOST;

/**
 * File copy operation.
 */
public class FileCopyPostApiCall extends AbstractRestApiCall<IHttpMethodPOST,DRAVANIXFile,FileREST>
{
    private final String sourceFileUuid; // Which file is copied
    private final String targetFolderUuid; // Where the file is copied

    /**
     * Instantiate an object.
     * 
     * @param sourceFileUuid Which the file is going to copy from.
     * @param targetFolderUuid Where the file is copied.
     */
    public FileCopyPostApiCall(String sourceFileUuid, String targetFolderUuid)
    {
        super( IHttpMethodPOST.class );
        this.sourceFileUuid = sourceFileUuid;
        this.targetFolderUuid = targetFolderUuid;
    }

    /* (non-Javadoc)
     * @see com.dravanix.client.rest.call.IRestApiCall#getApiCall()
     */
    @Override
    public String getApiCall()
    {
        // The UUIDs are inserted after the version placeholder is resolved, unescaped. Source f1
        // and folder d9 give /api/{VERSION}/file/f1/copy/d9 with the V2 version filled in. A null
        // UUID makes replace throw NullPointerException.
        return getRestUrlUtil().replaceVersionNumber( "/api/{VERSION}/file/{UUID}/copy/{FOLDERUUID}", RestApiVersion.V2 ).replace( "{UUID}", sourceFileUuid ).replace( "{FOLDERUUID}", targetFolderUuid );
    }

    /* (non-Javadoc)
     * @see com.dravanix.client.rest.call.AbstractRestApiCall#response(com.dravanix.service.http.IHttpMethod)
     */
    @Override
    protected DRAVANIXFile response( IHttpMethodPOST post ) throws Exception
    {
        // The response is wrapped. Only the file inside FileRESTWrapper is returned.
        FileRESTWrapper wrapper = getJsonParser().readValue( post.getResponseBodyAsString(), FileRESTWrapper.class );
        return wrapper.getFile();
    }

    /* (non-Javadoc)
     * @see com.dravanix.client.rest.call.AbstractRestApiCall#getSupportedRESTAPIVersions()
     */
    @Override
    public RestApiVersion[] getSupportedRESTAPIVersions()
    {
        return new RestApiVersion[] { RestApiVersion.V2 };
    }
}
