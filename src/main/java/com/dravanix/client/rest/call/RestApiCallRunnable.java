/*
 * Runs one IRestApiCall, either on the calling thread or on a new thread that reports to a
 * delegate. Before the call it takes the HTTP client from the context. If RestUrlUtil reports no
 * API version yet, it initializes: it resolves the base URL (from app stages if needed), queries
 * server information for the supported API levels, stores them in RestUrlUtil and publishes a
 * ClientEventServerCompatible event. running marks a call in progress.
 */
package com.dravanix.client.rest.call;

import com.dravanix.client.IAppContext;
import com.dravanix.client.IClientContextCore;
import com.dravanix.client.event.IClientEventPublisher;
import com.dravanix.client.event.impl.ClientEventServerCompatible;
import com.dravanix.client.rest.exception.DRAVANIXErrorException;
import com.dravanix.model.rest.DRAVANIXError;
import com.dravanix.model.rest.DRAVANIXServerInformation;
import com.dravanix.service.http.IHttpClient;
import com.dravanix.service.http.IHttpMethod;

import java.net.URL;
import java.util.logging.Logger;

@SuppressWarnings("unchecked")
public class RestApiCallRunnable<T extends IHttpMethod, E> implements IRestApiCallRunnable {

    private final Logger log = Logger.getLogger(RestApiCallRunnable.class.getCanonicalName());

    private final IRestApiCall<T, E> apiCall;
    private final IClientContextCore context;
    private final IRestApiResponseDelegate<E> delegate;
    /**
     * Taken from the context on each synchronous run when a context exists; initialization may
     * replace it again.
     */
    private IHttpClient httpClient;
    private RestUrlUtil restUrlUtil;

    /**
     * Set while executeApiCallSynchronous runs. It is reset even if the call throws.
     */
    protected boolean running;

    public RestApiCallRunnable(IRestApiCall<T, E> apiCall, IClientContextCore context, IRestApiResponseDelegate<E> delegate) {
        this.apiCall = apiCall;
        this.context = context;
        this.delegate = delegate;
    }

    /**
     * With no context, initializeClient cannot run because it reads the context, so the
     * RestUrlUtil must already know a version or this throws.
     */
    public RestApiCallRunnable(IRestApiCall<T, E> apiCall, IHttpClient httpClient) {
        this(apiCall, null, null);
        this.httpClient = httpClient;
        if (!isClientInitialized()) {
            throw new RuntimeException(
                    "HttpClient has not been initialized, and cannot be initialized without a client context!");
        }
    }

    public E executeApiCallSynchronous() throws Exception {
        running = true;
        try {
            if (context != null) {
                httpClient = context.getHttpClient();
            }
            // Initialization may replace httpClient when the base URL comes from app stages, so
            // execute below uses the client chosen after it.
            if (!isClientInitialized()) {
                this.initializeClient();
            }

            apiCall.execute(httpClient);
        } finally {
            running = false;
        }
        // Read after running is cleared; if execute threw, the exception propagates instead.
        return apiCall.getApiResult();
    }

    @Override
    public void run() {
        try {
            E result = executeApiCallSynchronous();
            // An exception thrown by onSuccess itself also lands in the catch and is reported
            // through onFailure.
            delegate.onSuccess(result);
        } catch (Exception e) {
            // With no delegate, the failure is dropped without trace.
            if (e != null && delegate != null) {
                DRAVANIXError apiError = null;
                // isAssignableFrom also accepts subclasses of DRAVANIXErrorException.
                if (DRAVANIXErrorException.class.isAssignableFrom(e.getClass())) {
                    apiError = ((DRAVANIXErrorException) e).getInternalError();
                }
                // The status code passed is always 0. apiError is set only for
                // DRAVANIXErrorException.
                delegate.onFailure(0, e, apiError);
            }
        }
    }

    /**
     * Needs a non-null context. It throws IllegalArgumentException when the context has no base
     * URL and is not an IAppContext.
     */
    private void initializeClient() throws Exception {
        URL baseURL = context.getBaseURL();
        if (baseURL == null) {
            if (IAppContext.class.isAssignableFrom(context.getClass())) {
                // Resolve the base URL from the app stage matching this platform and version
                IAppContext appContext = (IAppContext) context;
                String serverUrl = appContext.getServerUrl();
                // A server URL set on the app context takes precedence over the default stages
                // URL.
                String stagesBaseUrl = serverUrl != null ? serverUrl : AppStagesApiCall.BASE_URL;
                IHttpClient httpClient = context.createHttpClient(new URL(stagesBaseUrl));
                AppStagesApiCall call = new AppStagesApiCall(stagesBaseUrl);
                call.execute(httpClient);

                // Picks the stage for this platform and version, then re-reads the base URL and
                // client from the context.
                appContext.setAppStage(call.getApiResult().getAppStage(appContext.getPlatform(), appContext.getVersion()));
                baseURL = context.getBaseURL();
                this.httpClient = context.getHttpClient();
            } else {
                throw new IllegalArgumentException("Base URL is null and cannot be dynamically determined!");
            }
        }
        IClientEventPublisher publisher = context.getPublisher();

        // Only filled when unset, so a base URL already configured in RestUrlUtil wins over the
        // context's.
        if (getRestUrlUtil().getBaseUrl() == null) {
            getRestUrlUtil().setBaseUrl(baseURL.toString());
        }

        // The server information call shares this RestUrlUtil but uses a fresh client for baseURL,
        // not the httpClient field.
        ApiGetApiCall apiGetApiCall = new ApiGetApiCall();
        apiGetApiCall.setRestUrlUtil(getRestUrlUtil());
        IHttpClient httpClient = context.createHttpClient(baseURL);
        apiGetApiCall.execute(httpClient);
        DRAVANIXServerInformation serverInfo = apiGetApiCall.getApiResult();

        // This stored level is what isClientInitialized checks, so later runs sharing this
        // RestUrlUtil skip initialization once the highest version is not NO.
        getRestUrlUtil().setSupportedRESTAPIVersion(serverInfo.getApiLevels());
        publisher.publish(new ClientEventServerCompatible(getRestUrlUtil().getHighestRESTAPIVersionVersion()));
    }

    private boolean isClientInitialized() {
        return getRestUrlUtil().getHighestRESTAPIVersionVersion() != RestApiVersion.NO;
    }

    /**
     * Although it returns the runnable, it runs the call on a new thread and waits, so by return
     * the delegate has been called unless the wait was interrupted.
     */
    public static <T extends IHttpMethod, E> IRestApiCallRunnable executeApiCall(final IRestApiCall<T, E> apiCall,
            final IClientContextCore context, final IRestApiResponseDelegate<E> delegate) {
        RestApiCallRunnable<T, E> restApiCallRunnable = new RestApiCallRunnable<T, E>(apiCall, context, delegate);
        restApiCallRunnable.executeSynchronous();
        return restApiCallRunnable;
    }

    /**
     * Has no delegate, so exceptions reach the caller directly.
     */
    public static <T extends IHttpMethod, E> E executeApiCallSynchronous(final IRestApiCall<T, E> apiCall,
            final IClientContextCore context) throws Exception {
        RestApiCallRunnable<T, E> restApiCallRunnable = new RestApiCallRunnable<T, E>(apiCall, context, null);
        return restApiCallRunnable.executeApiCallSynchronous();
    }

    public static <T extends IHttpMethod, E> E executeApiCallSynchronous(final IRestApiCall<T, E> apiCall,
            final IHttpClient httpClient) throws Exception {
        RestApiCallRunnable<T, E> restApiCallRunnable = new RestApiCallRunnable<T, E>(apiCall, httpClient);
        return restApiCallRunnable.executeApiCallSynchronous();
    }

    private void execute() {
        new Thread(this).start();
    }

    private void executeSynchronous() {
        // Creates one new thread per call.
        Thread thread = new Thread(this);
        thread.start();
        try {
            // If interrupted, the caller can return before the call finishes; the interrupt
            // status is restored.
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    /**
     * Falls back to the static getter on first use unless setRestUrlUtil supplied one.
     */
    private RestUrlUtil getRestUrlUtil() {
        if (restUrlUtil == null) {
            restUrlUtil = RestUrlUtil.getRestUrlUtil();
        }
        return restUrlUtil;
    }

    protected void setRestUrlUtil(RestUrlUtil restUrlUtil) {
        this.restUrlUtil = restUrlUtil;
    }
}
