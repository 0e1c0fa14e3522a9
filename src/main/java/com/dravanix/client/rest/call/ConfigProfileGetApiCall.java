/*
 * Fetches the config profile with a GET on the versioned config/profile path and unwraps it from
 * the JSON envelope the server returns. Only V2 is declared as supported, and the base execute
 * refuses to send the request if the URL util reports no supported version.
 */
package com.dravanix.client.rest.call;

import com.dravanix.dto.rest.wrapper.ConfigRESTWrapper;
import com.dravanix.model.rest.DRAVANIXConfigProfile;
import com.dravanix.service.http.IHttpMethodGET;

/**
 * This call gets the config profile.
 */
public class ConfigProfileGetApiCall extends AbstractRestApiCall<IHttpMethodGET, DRAVANIXConfigProfile, DRAVANIXConfigProfile>
{
    public ConfigProfileGetApiCall()
    {
        super( IHttpMethodGET.class );
    }
    
    /* (non-Javadoc)
     * @see com.dravanix.client.rest.call.AbstractRestApiCall#getSupportedRESTAPIVersions()
     */
    @Override
    public RestApiVersion[] getSupportedRESTAPIVersions()
    {
        return new RestApiVersion[] { RestApiVersion.V2 };
    }

    /* (non-Javadoc)
     * @see com.dravanix.client.rest.call.AbstractRestApiCall#getApiCall()
     */
    @Override
    public String getApiCall()
    {
        return getRestUrlUtil().replaceVersionNumber( "/api/{VERSION}/config/profile" );
    }

    /* (non-Javadoc)
     * @see com.dravanix.client.rest.call.AbstractRestApiCall#response(com.dravanix.service.http.IHttpMethod)
     */
    @Override
    protected DRAVANIXConfigProfile response(IHttpMethodGET post) throws Exception
    {
        String json = post.getResponseBodyAsString();
        // Reads the whole body as a string and maps it to the wrapper; unknown properties are
        // tolerated because the base parser disables failing on them.
        ConfigRESTWrapper wrapper = getJsonParser().readValue( json, ConfigRESTWrapper.class );
        
        return wrapper.getConfig();
    }    

}
