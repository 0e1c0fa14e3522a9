/*
 * Fetches the server information from the versionless /api/ path with a GET and parses the
 * response stream straight into a server information object. It declares only the NO version as
 * supported, which the base execute checks before sending the request.
 */
package com.dravanix.client.rest.call;

import com.dravanix.model.rest.DRAVANIXServerInformation;
import com.dravanix.service.http.IHttpMethodGET;

public class ApiGetApiCall extends AbstractRestApiCall<IHttpMethodGET,DRAVANIXServerInformation,DRAVANIXServerInformation>
{
    public ApiGetApiCall()
    {
        super(IHttpMethodGET.class);
    }
    
    /* (non-Javadoc)
     * @see com.dravanix.client.rest.call.AbstractRestApiCall#getSupportedRESTAPIVersions()
     */
    @Override
    public RestApiVersion[] getSupportedRESTAPIVersions()
    {
        return new RestApiVersion[] { RestApiVersion.NO };
    }

    /* (non-Javadoc)
     * @see com.dravanix.client.rest.call.AbstractRestApiCall#getApiCall()
     */
    @Override
    public String getApiCall()
    {
        return getRestUrlUtil().replaceVersionNumber( "/api/" );
    }

    /* (non-Javadoc)
     * @see com.dravanix.client.rest.call.AbstractRestApiCall#response(com.dravanix.service.http.IHttpMethod)
     */
    @Override
    protected DRAVANIXServerInformation response(IHttpMethodGET getMethod) throws Exception
    {
        DRAVANIXServerInformation serverInformation;
        // The parsed object becomes the call's result through processResponse, which runs only
        // when the status is below 400.
        serverInformation = parse( getMethod.getResponseBodyAsStream(), DRAVANIXServerInformation.class );
        return serverInformation;
    }

}
