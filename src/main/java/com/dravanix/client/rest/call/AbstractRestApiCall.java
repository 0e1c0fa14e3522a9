package com.dravanix.client.rest.call;

import com.dravanix.client.rest.exception.DRAVANIXErrorException;
import com.dravanix.client.rest.exception.ProxyAuthenticationRequiredException;
import com.dravanix.client.rest.exception.RetryFailureException;
import com.dravanix.dto.rest.ErrorREST;
import com.dravanix.dto.rest.wrapper.ErrorRESTWrapper;
import com.dravanix.logging.IExternalLogger;
import com.dravanix.model.rest.DRAVANIXError;
import com.dravanix.service.http.IHttpClient;
import com.dravanix.service.http.IHttpMethod;
import com.dravanix.service.http.IHttpMethodDELETE;
import com.dravanix.service.http.IHttpMethodGET;
import com.dravanix.service.http.IHttpMethodPOST;
import com.dravanix.service.http.IHttpMethodPUT;

import java.io.InputStream;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Abstract REST API calls.
 *
 * @param <T> Implementation of {@link IHttpMethod}.
 * @param <E> Model type of the final result.
 * @param <Q> Data transfer object class type what represents the REST object.
 */
abstract public class AbstractRestApiCall<T extends IHttpMethod,E, Q extends E> implements IRestApiCall<T,E>
{
    /**
     * Delay in milliseconds before a re-authenticated retry. It applies only once at least one
     * retry has already happened.
     */
    private static final int SLEEP_BETWEEN_RETRY = 1000;

    /**
     * With 3, a call that keeps getting 401/403 is sent 4 times and authenticates 4 times. It
     * sleeps 3 times, about 3 s in total, and then throws RetryFailureException.
     */
    private static final int MAX_RETRIES = 3;

    public static final String CONTENT_TYPE = "Content-type";

    private E apiResult; // Result of API operation
    private IHttpClient httpClient; // Client this call is executing with
    private IExternalLogger logger; // Logger via client so we don't need to implement logging
    private RestUrlUtil restUrlUtil; // REST URL util
    /**
     * The count lives on the instance and is never reset, so executing the same instance again
     * continues from the earlier count.
     */
    private int retries = 0; // Number of retry attempts tried
    private ObjectMapper jsonParser = new ObjectMapper(); // JSON parser object
    private Class<T> httpMethodClass;

    // Property to find out what implementation of IHttpMethodPOST (or another IHttpMethodFoo implementation)
    public Class<T> getHttpMethodType()
    {
        return httpMethodClass;
    }
    
    /**
     * Instantiate an object for calling the REST APIs.
     */
    @SuppressWarnings( "unchecked" )
    public AbstractRestApiCall(Class<T> clazz)
    {
        // Unknown JSON properties are ignored, so responses with extra fields still parse.
        jsonParser.disable(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES);
        this.httpMethodClass = clazz;
    }

    /**
     * Get the HTTP request method to use for this REST API call, created by the passed client.
     * @return HTTP request method to use for this REST API call.
     */
    @SuppressWarnings( "unchecked" )
    private T getHttpMethod(IHttpClient client)
    {
        // The class is matched by identity. methodType must be exactly one of the four interfaces;
        // a subtype is rejected as unsupported.
        String apiCall = getApiCall();
        T httpMethod = null;
        Class<T> methodType = getHttpMethodType();
        try
        {
            if ( methodType == IHttpMethodGET.class )
                httpMethod = methodType.cast( client.getHttpMethodGET( apiCall ) );
            else if ( methodType == IHttpMethodPOST.class )
                httpMethod = methodType.cast( client.getHttpMethodPOST( apiCall ) );
            else if ( methodType == IHttpMethodPUT.class )
                httpMethod = methodType.cast( client.getHttpMethodPUT( apiCall ) );
            else if ( methodType == IHttpMethodDELETE.class )
                httpMethod = methodType.cast( client.getHttpMethodDELETE( apiCall ) );
            else
                throw new RuntimeException( "Unsupported method type! [" + methodType.getSimpleName() + "]" );
        }
        catch (ClassCastException ex)
        {
            // Reached only when the client returns an object that is not of the requested method
            // type.
            throw new RuntimeException( "Cannot cast method type from " + methodType.getSimpleName() + "!" );
        }
        return httpMethod;
    }
    
    /**
     * @return the jsonParser
     */
    protected ObjectMapper getJsonParser()
    {
        return jsonParser;
    }    

    /**
     * Process the request after the method object is created and before it is executed.
     * @param httpMethod The HTTP method to process.
     * @throws Exception If the request processing fails for some reason.
     */
    protected void processRequest(T httpMethod) throws Exception
    {
        // Overriding methods must call super to keep the UTF-8 content charset.
        httpMethod.setContentCharset ("utf-8");
    }

    /**
     * Parses the JSON into the class passed.
     * @param json The json the server responded with.
     * @param responseObjectClass Class to parse into.
     * @return The object that was parsed.
     * @throws Exception If parsing fails.
     */
    protected E parse( String json, Class<Q> responseObjectClass ) throws Exception
    {
        return getJsonParser().readValue( json, responseObjectClass );
    }
    
    /**
     * Parses the Json, read from the passed stream into the class passed.
     * @param jsonResponseStream The json response stream the server responded with.
     * @param responseObjectClass Class to parse into.
     * @return The object that was parsed.
     * @throws Exception If parsing fails.
     */
    public E parse( InputStream jsonResponseStream, Class<Q> responseObjectClass ) throws Exception
    {
        return getJsonParser().readValue( jsonResponseStream, responseObjectClass );
    }

    /* (non-Javadoc)
     * @see com.dravanix.client.rest.call.IRestApiCall#execute(com.dravanix.service.http.IHttpClient)
     */
    @Override
    public void execute(IHttpClient client) throws Exception
    {
        // The client and logger are stored first so that logging, authentication and retry all use
        // this client.
        httpClient = client;
        logger = client.getLogger();
        
        RestUrlUtil util = getRestUrlUtil();
        RestApiVersion[] supportedVersions = getSupportedRESTAPIVersions();
        
        // If the version check below fails, this method object is built but never sent.
        T httpMethod = getHttpMethod(client);
        
        if (util.isRESTAPIVersionSupported( supportedVersions ))
        {
            processRequest( httpMethod );        
            
            client.execute (httpMethod);        
        }
        else
        {
            throw new RuntimeException( "No supported REST API version found for call " + this.getClass().getName() );
        }

        boolean needToRetry = false;
        try
        {
            int statusCode = httpMethod.getStatusCode(); // returns statuscode
            
            // The authentication call, or any subclass of it, is excluded. Re-authenticating it
            // would recurse, so its 401/403 falls through and throws DRAVANIXErrorException.
            if (((statusCode == RestUrlUtil.SC_UNAUTHORIZED) 
                 || (statusCode == RestUrlUtil.SC_FORBIDDEN))
                && !AuthenticateApiCall.class.isAssignableFrom ( this.getClass() ))
            {
                // Server responded with 401/403 and the current API call isn't the authentication call.
                // We are going to reauthenticate and retry the operation when this method returns.
                needToRetry = true;
                logInfo( "Server code: " + statusCode + " therefore going reauthenticate and retry(" + retries + ")" );
                
                // Delay the retry if there has already been a retry for this execution.
                if ( retries > 0 )
                {
                    logInfo( "Delaying retry as there has already been a retry" );
                    Thread.sleep( AbstractRestApiCall.SLEEP_BETWEEN_RETRY );
                }
            }
            else
            {
                // Something else than authorization error happened. Process the response.
                if (statusCode >= 400)
                {
                    logInfo( "Processing server error for " + this.getApiCall() );
                    processServerError ( httpMethod );
                }
                else // Normal operation
                {
                    logDebug( "Processing server response for " + this.getApiCall() );
                    processResponse ( httpMethod );
                }
            }
        }
        finally
        {
            // Runs on every path, including when error processing throws. The connection is freed
            // before any retry opens a new request.
            httpMethod.releaseConnection();
        }
        // Placed after the finally so that the failed request is already released. The retry calls
        // execute again on the same instance.
        if ( needToRetry )
        {
            authenticate();
            retry();
        }
    }

    /**
     * Authenticate by executing {@link AuthenticateApiCall}.
     *
     * @throws Exception On any error.
     */
    private void authenticate() throws Exception
    {
        logDebug("Authenticating the user");
        // Credentials are passed as null. This only works if the client is an
        // ICredentialsProvider; otherwise the constructor throws IllegalArgumentException.
        AuthenticateApiCall call = new AuthenticateApiCall(httpClient, null);
        RestApiCallRunnable.executeApiCallSynchronous ( call, httpClient );        
    }

    /**
     * @param httpClient the httpClient to set
     */
    public void setHttpClient(IHttpClient httpClient)
    {
        this.httpClient = httpClient;
    }

    /**
     * Retries the current API call with the current http client.
     * @throws Exception On any error.
     */
    private void retry() throws Exception
    {
        // retries counts the retries already made, not the attempts, so this check comes before
        // the increment.
        if ( retries >= MAX_RETRIES )
        {
            logError("Maximum retries of [" + retries + "] has been reached!");
            throw new RetryFailureException(retries, getApiCall());
        }

        logInfo("Retrying API Call [" + getApiCall() + "]");
        ++retries;
        execute(httpClient);
    }

    /**
     * Process the normal response from the server.
     * @param httpMethod The HTTP method object to process.
     * @throws Exception Propagates the exception if processing fails.
     */
    protected void processResponse(T httpMethod) throws Exception
    {
        // apiResult is set only here. After an error it keeps its previous value, which is null if
        // no call has succeeded.
        apiResult = response(httpMethod);
    }

    /**
     * Process server error (HTTP statuses 400 and above).
     * @param httpMethod The HTTP method object to process.
     * @throws Exception Always throws an exception.
     */
    protected void processServerError(T httpMethod) throws DRAVANIXErrorException
    {
        // Always ends in an exception. The parsed server error travels inside it.
        DRAVANIXError e = parseErrorFromBody(httpMethod);
        throw new DRAVANIXErrorException( e );
    }

    /**
     * Parses the failure object from the httpMethod response body.
     * @param httpMethod The {@link IHttpMethod} to parse the failure from.
     * @return The parsed failure.
     */
    private DRAVANIXError parseErrorFromBody( T httpMethod )
    {
        String responseBody;
        DRAVANIXError error;
        if ( httpMethod == null )
        {
            responseBody = null;
        }
        else
        {
            responseBody = httpMethod.getResponseBodyAsString();
        }

        if (responseBody != null )
        {
            try
            {
                // A body that is not the expected error JSON falls back to an error that holds the
                // request URI and the parse exception.
                ErrorRESTWrapper wrapper = getJsonParser().readValue( responseBody, ErrorRESTWrapper.class);
                error = wrapper.getError();
            }
            catch ( Exception e )
            {
                e.printStackTrace();
                error = new ErrorREST( null, httpMethod.getURI(), e );            
            }
        }
        else
        {
            if ( httpMethod != null )
            {
                // Proxy authentication required
                if ( httpMethod.getStatusCode() == RestUrlUtil.SC_PROXY_AUTHENTICATION_REQUIRED)
                {
                    error = new ErrorREST(null, getApiCall(), new ProxyAuthenticationRequiredException() );
                }
                else
                {
                    error = new ErrorREST(null, getApiCall(), new Exception ( "Failed to parse the server response: empty body received. Status code: " + httpMethod.getStatusCode() ) );
                }
            }
            else
            {
                error = new ErrorREST(null, getApiCall(), new Exception ( "Failed to parse the server response: method is null") );
            }
        }
        return error;
    }

    /**
     * Called several times per execution: to build the request, in log messages and in error
     * objects. It must return the same path each time.
     */
    @Override
    public abstract String getApiCall();    

    /**
     * @return the restUrlUtil
     */
    protected RestUrlUtil getRestUrlUtil()
    {
        // Created lazily on first use, unless one was set through setRestUrlUtil.
        if ( restUrlUtil == null )
            restUrlUtil = RestUrlUtil.getRestUrlUtil();
        
        return restUrlUtil;
    }

    /**
     * @param restUrlUtil the restUrlUtil to set
     */
    protected void setRestUrlUtil(RestUrlUtil restUrlUtil)
    {
        this.restUrlUtil = restUrlUtil;
    }

    /**
     * @return the httpClient
     */
    protected IHttpClient getHttpClient()
    {
        return httpClient;
    }

    /**
     * Method that performs the actual response reading/parsing. Each subclass should implement this.
     * @param httpMethod The HTTP method to parse response from.
     * @return The result of response reading and parsing.
     * @throws Exception If parsing the response fails for some reason.
     */
    protected abstract E response( T httpMethod ) throws Exception;

    /* (non-Javadoc)
     * @see com.dravanix.client.rest.call.IRestApiCall#getApiResult()
     */
    @Override
    public E getApiResult()
    {
        return apiResult;
    }

    /**
     * Logs an error if the {@link #logger} is available.
     * @param message The message to log.
     */
    protected void logError( String message )
    {
        logError( message, null );
    }

    /**
     * Logs an error if the {@link #logger} is available.
     * @param message The message to log.
     * @param e The exception to log.
     */
    protected void logError(String message, Exception e)
    {
        // logger is assigned only in execute. Before that, every log call is skipped.
        if ( logger != null )
        {
            if ( e != null )
                logger.error( getClass().getSimpleName() + ": " + message, e );
            else
                logger.error( getClass().getSimpleName() + ": " + message );
        }
    }

    /**
     * Logs an info if the {@link #logger} is available.
     * @param message The message to log.
     */
    protected void logInfo(String message)
    {
        if ( logger != null )
            logger.info( getClass().getSimpleName() + ": " + message );
    }

    /**
     * Logs a debug if the {@link #logger} is available.
     * @param message The message to log.
     */
    protected void logDebug( String message )
    {
        if ( logger != null )
            logger.debug( getClass().getSimpleName() + ": " + message );
    }
}
