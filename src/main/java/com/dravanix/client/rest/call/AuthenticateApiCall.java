package com.dravanix.client.rest.call;

import com.dravanix.security.EmailAndBCryptCredentials;
import com.dravanix.security.ICredentials;
import com.dravanix.service.http.ICredentialsProvider;
import com.dravanix.service.http.IHttpClient;
import com.dravanix.service.http.IHttpMethodPOST;
import com.dravanix.util.Assert;
import com.dravanix.util.StringUtil;

import java.io.UnsupportedEncodingException;

import org.bouncycastle.util.encoders.Base64;

/**
 * Calling authenticate performs HTTP Basic Authentication with a POST to
 * <REST API root URL>/api/<REST API version>/authenticate and sets the anti-CSRF token
 * returned by the server on the http client for subsequent calls.
 */
public class AuthenticateApiCall extends AbstractRestApiCall<IHttpMethodPOST,Void,Void> implements IHttpClientProcessingApiCall
{
    
    public static final String SET_ANTI_CSRF_TOKEN_HEADER = "Set-Anti-CSRF-Token"; // Name of CSRF-TOKEN HTTP response header
    public static final String ANTI_CSRF_TOKEN_HEADER = "X-CSRF-TOKEN"; // Name of CSRF-TOKEN HTTP request header
    public static final String AUTHORIZATION_HEADER = "Authorization";

    private ICredentials credentials;
    
    /**
     * Constructor
     * @param httpClient The httpclient object.
     * @param credentials The credentials.
     */
    public AuthenticateApiCall(IHttpClient httpClient, ICredentials credentials)
    {
        // this() must come first. Credentials must be assigned before setHttpClient, which builds
        // the Authorization header at once.
        this();
        this.credentials = credentials;
        setHttpClient( httpClient );
    }
    
    /**
     * This form prepares no Authorization header. That happens only when setHttpClient is called.
     */
    public AuthenticateApiCall()
    {
        super( IHttpMethodPOST.class );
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
        return getRestUrlUtil().replaceVersionNumber( "/api/{VERSION}/authenticate", RestApiVersion.V2 );
    }

    /* (non-Javadoc)
     * @see com.dravanix.client.rest.call.AbstractRestApiCall#response(com.dravanix.service.http.IHttpMethod)
     */
    @Override
    protected Void response(IHttpMethodPOST method) throws Exception
    {
        IHttpClient httpClient = getHttpClient();
        // The client is stored by execute, so this holds for any call that ran through execute.
        Assert.notNull( httpClient, "anti-CSRF token can't be set with null httpclient!");
        
        // Scrape the response headers and set the anti-CSRF token on the http client
        httpClient.setHttpHeader( ANTI_CSRF_TOKEN_HEADER, method.getResponseHeader( SET_ANTI_CSRF_TOKEN_HEADER ) );
        // In subsequent calls the Authorization header should not be used, but the CSRF token header only.
        httpClient.removeHttpHeader( AUTHORIZATION_HEADER );
        return null;
    }

    /* (non-Javadoc)
     * @see com.dravanix.client.rest.call.IHttpClientProcessingApiCall#setHttpClient(com.dravanix.service.http.IHttpClient)
     */
    @Override
    public void setHttpClient( IHttpClient httpClient )
    {
        // Every time a client is assigned, the Authorization header is rebuilt from the current
        // credentials.
        super.setHttpClient( httpClient );
        processHttpClient();
    }    

    /**
     * Takes the credentials (from the http client if it provides them) and sets the Basic Authorization header.
     */
    private void processHttpClient()
    {
        IHttpClient httpClient = getHttpClient();
        
        // The client must not be null. Credentials supplied by the client replace those passed in.
        // If it supplies none, the method returns without a header or an error.
        if ( ICredentialsProvider.class.isAssignableFrom( httpClient.getClass() ) )
        {
            credentials = ((ICredentialsProvider) httpClient).getCredentials();
            
            if ( credentials == null )
                return;
        }
        else if ( credentials == null )
        {
            throw new IllegalArgumentException( "Credentials Not Available!" );
        }
        
        // Only EmailAndBCryptCredentials are accepted. Any other type throws
        // IllegalArgumentException.
        if ( credentials instanceof EmailAndBCryptCredentials )
        {
            EmailAndBCryptCredentials emailAndPasswordCredentials = (EmailAndBCryptCredentials) credentials;
            String email = emailAndPasswordCredentials.getEmail();
            String password = emailAndPasswordCredentials.getAuthenticationPassword();

            
            // Both parts must be non-empty. For example, email a@b and password p give "a@b:p" and
            // the header value "Basic YUBiOnA=".
            if ( StringUtil.isNotEmpty( email ) && StringUtil.isNotEmpty( password ) )
            {
                try
                {
                    byte[] bytes = (email + ":" + password).getBytes( "UTF-8" );
                    
                    httpClient.setHttpHeader(AuthenticateApiCall.AUTHORIZATION_HEADER, "Basic " + new String( Base64.encode( bytes ), "UTF-8" ) );
                }
                catch ( UnsupportedEncodingException e )
                {
                    // Ignored, the header is not set
                }
            }
            else
            {
                throw new IllegalArgumentException( "Credentials Missing!" );
            }
        }
        else
        {
            throw new IllegalArgumentException( "Unsupported credentials type [" + credentials.getClass() + "]" );
        }
    }    

}
