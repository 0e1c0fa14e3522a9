/*
 * A process-wide singleton that holds the Android SDK's connection state: the base URL,
 * credentials, the HTTP client, the logged-in user, and lazily built crypto factory, preferences
 * and event publisher. The constructor applies PRNGFixes, registers a Bouncy Castle provider and
 * gives CryptoUtil an Android secure-random factory before any other member runs. setAppStage
 * picks a base URL from stages.json unless a server URL is stored in preferences. getHttpClient
 * then builds a client for that URL, pinned to key hashes read from trustedCertificates.json.
 * loginToServer clears the client, runs the authenticate and user-get calls synchronously, starts
 * the config-profile service and publishes a success event. setContext must be called first, since
 * assets, preferences and services all go through the Context.
 */
package com.dravanix.client.android.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.dravanix.client.IAppContext;
import com.dravanix.client.SecuPassException;
import com.dravanix.client.android.sdk.control.manager.FileManager;
import com.dravanix.client.android.sdk.control.manager.KeyManager;
import com.dravanix.client.android.sdk.crypto.AndroidSecureRandomFactory;
import com.dravanix.client.android.sdk.event.publisher.AndroidClientEventPublisher;
import com.dravanix.client.android.sdk.event.publisher.IAndroidClientEventPublisher;
import com.dravanix.client.android.sdk.http.HttpClientFactory;
import com.dravanix.client.android.sdk.http.exception.ClientObsoleteException;
import com.dravanix.client.android.sdk.service.ConfigProfileService;
import com.dravanix.client.android.sdk.utils.AndroidUtils;
import com.dravanix.client.android.sdk.utils.JSONUtils;
import com.dravanix.client.android.sdk.utils.PRNGFixes;
import com.dravanix.client.event.ClientEventScope;
import com.dravanix.client.event.IClientEventPublisher;
import com.dravanix.client.event.impl.ClientEventAuthenticationSuccessful;
import com.dravanix.client.event.impl.ScopedEventPublisherProxy;
import com.dravanix.client.rest.call.AuthenticateApiCall;
import com.dravanix.client.rest.call.IHttpClientProcessingApiCall;
import com.dravanix.client.rest.call.IRestApiCall;
import com.dravanix.client.rest.call.IRestApiResponseDelegate;
import com.dravanix.client.rest.call.RestApiCallRunnable;
import com.dravanix.client.rest.call.RestUrlUtil;
import com.dravanix.client.rest.call.UserGetApiCall;
import com.dravanix.client.rest.composite.internal.IRestApiComposite;
import com.dravanix.client.rest.executor.IRestApiExecutor;
import com.dravanix.client.stages.AppStageConfiguration;
import com.dravanix.crypto.DefaultCryptoFactory;
import com.dravanix.crypto.ICryptoFactory;
import com.dravanix.crypto.ISecureRandomFactory;
import com.dravanix.model.rest.DRAVANIXUser;
import com.dravanix.security.ICredentials;
import com.dravanix.service.http.HttpClientConfig;
import com.dravanix.service.http.IHttpClient;
import com.dravanix.service.http.IHttpMethod;
import com.dravanix.util.CryptoUtil;

import java.net.URL;
import java.util.HashSet;
import java.util.Set;

import junit.framework.Assert;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.spongycastle.jce.provider.BouncyCastleProvider;

public class AndroidClientContext implements IAndroidClientContext, IAppContext {

    /**
     * Created eagerly when the class loads, so the crypto setup in the constructor runs once; the
     * Context stays null until App.onCreate calls setContext.
     */
    private static final IAndroidClientContext INSTANCE = new AndroidClientContext();

    public static IAndroidClientContext getInstance() {
        return INSTANCE;
    }

    private static final String TAG = "DRAVANIX Android SDK";

    public static final String PREFS_CRASHLYTICS_BOOLEAN = "PREFS_CRASHLYTICS_BOOLEAN";
    private static final String STAGES_JSON = "stages.json";

    public static String getTag() {
        return TAG;
    }

    /**
     * Appends the simple class name, e.g. a class named FileManager gives "DRAVANIX Android
     * SDK_FileManager".
     */
    public static String getTag(final Class<?> clazz) {
        return getTag() + "_" + clazz.getSimpleName();
    }

    private Context context;

    private URL baseURL;
    private ICredentials credentials;
    private IHttpClient httpClient;
    private IHttpClientProcessingApiCall httpClientProcessingApiCall;
    private DRAVANIXUser loggedInUser;
    private ICryptoFactory cryptoFactory = null;
    private SharedPreferences sharedPreferences = null;

    private String version;

    private IAndroidClientEventPublisher publisher;

    private AppStageConfiguration.AppStage stage;

    /**
     * Lock taken only by getBaseURL and setBaseURL.
     */
    private final Object syncBaseUrl = new Object();

    public AndroidClientContext() {

    	PRNGFixes.apply();

    	CryptoUtil.registerProvider(new BouncyCastleProvider());
    	
    	mSecureRandomFactory = new AndroidSecureRandomFactory();
    	
    	// The same factory is kept in mSecureRandomFactory and installed in the shared CryptoUtil
    	// instance, so CryptoUtil users elsewhere draw their random values from it.
    	CryptoUtil.getInstance().setSecureRandomFactory(mSecureRandomFactory);
    }
    
    /**
     * Declared below the constructor but still final, because Java lets the constructor assign it
     * whatever the textual order.
     */
    private final ISecureRandomFactory mSecureRandomFactory;


    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public Context getContext() {
        return this.context;
    }

    @Override
    public void enableSecuPass(final String secuPassKey) throws SecuPassException {
        // Always throws; keys are handled through getKeyManager instead.
        throw new RuntimeException("This Method is not supported on Android, please use the KeyManager");
    }

    @Override
    public URL getBaseURL() {
        synchronized (this.syncBaseUrl) {
            return this.baseURL;
        }
    }

    @Override
    public IHttpClient getHttpClient() {
        // Built only when no client exists and a base URL is set; before setAppStage has run, this
        // returns null. If a synchronous call that handles the HTTP client is running, it receives
        // the new client.
        if (this.httpClient == null && this.baseURL != null) {
            this.httpClient = createHttpClient(this.baseURL, this.credentials);
            if (httpClientProcessingApiCall != null) {
                httpClientProcessingApiCall.setHttpClient(httpClient);
            }
        }
        return this.httpClient;
    }

    @Override
    public IHttpClient createHttpClient(final URL url, final ICredentials iCredentials) {
        final HttpClientConfig httpClientConfig = new HttpClientConfig(url);

        // A non-null argument replaces the stored credentials as a side effect; a null one keeps
        // them, so createHttpClient(url) still uses the logged-in credentials.
        if (iCredentials != null) {
            setCredentials(iCredentials);
        }

        if (this.credentials != null) {
            httpClientConfig.setCredentials(this.credentials);
        }


        // Null when the asset cannot be parsed, and it is passed on to HttpClientFactory
        // unchanged.
        final Set<String> pinnedCertificateHashes = loadCertificatePublicKeySHAsFromAssets();

        final IHttpClient httpClient = HttpClientFactory.createHttpClient(httpClientConfig, pinnedCertificateHashes);

        return httpClient;
    }

    private static final String TRUSTED_CERTIFICATES_JSON = "trustedCertificates.json";

    /**
     * Reads the asset as a JSON array of strings, so ["a","b","a"] gives {a, b}; any JSONException
     * yields null rather than a partial set.
     */
    private Set<String> loadCertificatePublicKeySHAsFromAssets() {
        Set<String> publicKeyHashes;

        try {
            final JSONArray json = JSONUtils.loadJSONArray(context, TRUSTED_CERTIFICATES_JSON);

            final int numberOfHashes = json.length();

            publicKeyHashes = new HashSet<>(numberOfHashes);

            for(int i = 0; i < numberOfHashes; i++) {
                final String hash = json.getString(i);

                publicKeyHashes.add(hash);
            }

        } catch (JSONException e) {
            publicKeyHashes = null;
        }

        return publicKeyHashes;
    }

    @Override
    public IHttpClient createHttpClient(final URL url) {
        return createHttpClient(url, null);
    }

    @Override
    public boolean isUserLoggedIn() {
        // All three must be set: loginToServer sets the credentials and user, and the client is
        // rebuilt during its API calls.
        return this.httpClient != null && this.credentials != null && this.loggedInUser != null;
    }

    @Override
    public ICryptoFactory getCryptoFactory() {
        if (cryptoFactory == null) {
            cryptoFactory = new DefaultCryptoFactory();
        }
        return cryptoFactory;
    }

    @Override
    public SharedPreferences getSharedPreferences() {
        if (sharedPreferences == null) {
            // AppPreferences keeps its own static copy, so this field and that cache hold the same
            // object; this throws if the Context is still null.
            sharedPreferences = AppPreferences.createSharePreferences(context);
        }
        return sharedPreferences;
    }

    @Override
    public void setBaseURL(URL baseURL) {
        synchronized (this.syncBaseUrl) {
            this.baseURL = baseURL;
        }
    }

    @Override
    public void loginToServer(final String serverUrl, final ICredentials credentials) {
        // Always throws; the server URL comes from setAppStage.
        throw new IllegalArgumentException("Server URL may not be specified directly, it should be automatically recognnised");
    }

    @Override
    public void loginToServer(final ICredentials iCredentials) {

        // The credentials are stored before the client is cleared, so the client that
        // getHttpClient rebuilds on the first call carries them.
        setCredentials(iCredentials);
        this.httpClient = null;

        // authenticate
        executeApiCallSynchronous(new AuthenticateApiCall());

        // The authenticate result is not used. Because a failed call surfaces as a
        // RuntimeException, login stops before the user is fetched.
        loggedInUser = executeApiCallSynchronous(new UserGetApiCall());

        // junit's Assert throws when the user is null, which ends login before the service starts
        // or the event is published.
        Assert.assertNotNull(loggedInUser);

        final Intent loadConfigProfileIntent = ConfigProfileService.getLoadConfigProfileIntent(context, new ClientEventScope(), true);

        // startService returns at once, so the success event below is published before the profile
        // has necessarily loaded.
        context.startService(loadConfigProfileIntent); // load configProfile on service

        getPublisher().publish(new ClientEventAuthenticationSuccessful());
    }


    @Override
    public void logoutFromServer() {
        // Clearing these three makes isUserLoggedIn false; baseURL and stage are kept, so the next
        // login goes to the same server.
        httpClient = null;
        credentials = null;
        loggedInUser = null;

        final Intent clearConfigProfileCacheIntent = ConfigProfileService.getClearConfigProfileCacheIntent(context);

        context.startService(clearConfigProfileCacheIntent);

        RestUrlUtil.getRestUrlUtil().reset();
    }

    @Override
    public DRAVANIXUser getUser() {
        return loggedInUser;
    }


    @Override
    public void setCredentials(final ICredentials credentials) {
        this.credentials = credentials;
    }

    @Override
    public FileManager getFileManager() {
        return FileManager.getInstance();
    }

    @Override
    public KeyManager getKeyManager() {
        return KeyManager.getInstance(context);
    }

    @Override
    public <T extends IHttpMethod, E> IRestApiCall<T, E> executeApiCall(final IRestApiCall<T, E> apiCall, final IRestApiResponseDelegate<E> delegate) {
        // Returns the same call object right away; RestApiCallRunnable delivers the result to the
        // delegate.
        RestApiCallRunnable.executeApiCall(apiCall, this, delegate);
        return apiCall;
    }

    @Override
    public <T extends IHttpMethod, E> E executeApiCallSynchronous(final IRestApiCall<T, E> apiCall) {
        final E result;
        try {
            // Records calls that handle the HTTP client, so that a client built by getHttpClient
            // during this call is handed to the call.
            if (IHttpClientProcessingApiCall.class.isAssignableFrom(apiCall.getClass())) {
                this.httpClientProcessingApiCall = (IHttpClientProcessingApiCall) apiCall;
            }
            result = RestApiCallRunnable.executeApiCallSynchronous(apiCall, this);
        } catch (Exception e) {
            // Checked and unchecked failures alike reach the caller as a RuntimeException carrying
            // the cause.
            throw new RuntimeException("API call execution failed!!!", e);
        } finally {
            // Cleared whether the call returned normally or threw.
            this.httpClientProcessingApiCall = null;
        }
        return result;
    }

    @Override
    public <T> T executeCompositeSynchronous(final IRestApiComposite<T> composite) throws Exception {
        // Every overload ends in the three-argument form; the defaults are the shared publisher
        // and this context as executor.
        return executeCompositeSynchronous(composite, getPublisher(), this);
    }

    @Override
    public <T> T executeCompositeSynchronous(IRestApiComposite<T> composite, IRestApiExecutor executor) throws Exception {
        return executeCompositeSynchronous(composite, getPublisher(), executor);
    }


    @Override
    public <T> T executeCompositeSynchronous(final IRestApiComposite<T> composite, final ClientEventScope eventScope) throws Exception {

        // Events from the composite go through a proxy that wraps the shared publisher with the
        // given scope.
        final IClientEventPublisher proxyPublisher = new ScopedEventPublisherProxy(getPublisher(), eventScope);

        return executeCompositeSynchronous(composite, proxyPublisher);
    }

    @Override
    public <T> T executeCompositeSynchronous(final IRestApiComposite<T> composite, final IClientEventPublisher publisher) throws Exception {
        return executeCompositeSynchronous(composite, publisher, this);
    }

    @Override
    public <T> T executeCompositeSynchronous(IRestApiComposite<T> composite, IClientEventPublisher publisher, IRestApiExecutor executor) throws Exception {
        return composite.execute(executor, publisher);
    }

    @Override
    public IAndroidClientEventPublisher getPublisher() {
        if (this.publisher == null) {
            this.publisher = new AndroidClientEventPublisher();
        }
        return this.publisher;
    }

    @Override
    public AppStageConfiguration.Platform getPlatform() {
        return AppStageConfiguration.Platform.ANDROID;
    }

    @Override
    public String getVersion() {
        // Cached after the first call: a versionCode of 42 becomes "42", and a failed lookup
        // caches "n/a" for the rest of the process.
        if (this.version == null) {

            try {
                final PackageInfo packageInfo
                        = this.getContext().getPackageManager().getPackageInfo(this.getContext().getPackageName(), 0);

                this.version = String.valueOf(packageInfo.versionCode);

            } catch (PackageManager.NameNotFoundException e) {
                this.version = "n/a";
            }
        }

        return this.version;
    }

    @Override
    public String getServerUrl() {
        // Null when no server URL is stored, in which case setAppStage uses the entry from
        // stages.json.
        return getSharedPreferences().getString(AppPreferences.KEY_SERVER_URL, null);
    }

    @Override
    public AppStageConfiguration.AppStage getAppStage() {
        return this.stage;
    }

    @Override
    public void setAppStage(final AppStageConfiguration.AppStage appStage) {
        // The keys read below are "development", "testing" and "default", each holding a URL
        // string.
        final JSONObject stages = JSONUtils.loadJSON(getContext(), STAGES_JSON);

        final String baseURLString;

        try {
            switch (appStage) {
                // The crash-reporting flag is turned off before the throw, and the base URL and
                // stage are left unchanged.
                case OBSOLETE:
                    setCrashlyticsState(false);
                    throw new ClientObsoleteException();
                case DEVELOPMENT:
                    baseURLString = stages.getString("development");
                    setCrashlyticsState(true);
                    break;
                case TESTING:
                    baseURLString = stages.getString("testing");
                    setCrashlyticsState(true);
                    break;
                // Any stage other than OBSOLETE, DEVELOPMENT and TESTING uses the "default" entry
                // with crash reporting off.
                default:
                    baseURLString = stages.getString("default");
                    setCrashlyticsState(false);
            }
        } catch (JSONException e) {
            // A missing key throws before setCrashlyticsState runs, so that flag is left as it
            // was.
            throw new RuntimeException("Error updating app stage", e);
        }

        if (baseURLString == null)
            throw new IllegalArgumentException("Failed detecting server URL!");

        Log.i(TAG, "Base URL set: " + baseURLString);

        final String serverUrl = getServerUrl();
        // A stored server URL wins over the stage entry; the stage URL is then only logged above
        // and never used.
        setBaseURL(AndroidUtils.createBaseUrl(serverUrl != null ? serverUrl : baseURLString));

        // The stage is recorded only after the base URL has been set successfully.
        this.stage = appStage;
    }

    public void setCrashlyticsState(final boolean enable) {
        // Goes through the singleton rather than this instance; commit writes the value
        // synchronously before returning.
        final SharedPreferences prefs = AndroidClientContext.getInstance().getSharedPreferences();
        prefs.edit().putBoolean(PREFS_CRASHLYTICS_BOOLEAN, enable).commit();
    }
}
