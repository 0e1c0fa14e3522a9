/*
 * Downloads the app stage configuration with a GET from a base URL plus a fixed JSON path, rather
 * than a path built by the REST URL util. A body that cannot be parsed yields an empty
 * configuration instead of an error.
 */
package com.dravanix.client.rest.call;

import com.dravanix.client.stages.AppStageConfiguration;
import com.dravanix.service.http.IHttpMethodGET;

public class AppStagesApiCall extends AbstractRestApiCall<IHttpMethodGET, AppStageConfiguration, AppStageConfiguration>
{
    protected static final String API_CALL = "/secure-e-mail/apps/stages.json";
    public static final String BASE_URL = "https://software.example";
    
    /**
     * Prefixed directly to the fixed path; the no-argument constructor uses BASE_URL.
     */
    private final String baseUrl;

    public AppStagesApiCall()
    {
        this( BASE_URL );
    }

    public AppStagesApiCall( String baseUrl )
    {
        super( IHttpMethodGET.class );
        this.baseUrl = baseUrl;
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
        return baseUrl + API_CALL;
    }
    
    /* (non-Javadoc)
     * @see com.dravanix.client.rest.call.AbstractRestApiCall#response(com.dravanix.service.http.IHttpMethod)
     */
    @Override
    protected AppStageConfiguration response(IHttpMethodGET method) throws Exception
    {
        AppStageConfiguration stageConfiguration;
        try
        {
            stageConfiguration = parse( method.getResponseBodyAsStream(), AppStageConfiguration.class );
        }
        catch ( Exception e )
        {
            // Parse failures are swallowed here and give a default configuration; a status of 400
            // or more never reaches response, since the base execute sends it to
            // processServerError.
            stageConfiguration = new AppStageConfiguration();
        }
        return stageConfiguration;
    }    
}
