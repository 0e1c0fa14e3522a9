package com.dravanix.client.android.sdk.service;

import android.app.IntentService;
import android.content.Intent;

import com.dravanix.client.android.sdk.AndroidClientContext;
import com.dravanix.client.android.sdk.IAndroidClientContext;
import com.dravanix.client.android.sdk.event.events.base.ClientEventNoInternet;
import com.dravanix.client.android.sdk.event.events.base.ClientEventSSLHandshakeFailed;
import com.dravanix.client.android.sdk.utils.ExceptionUtils;
import com.dravanix.client.event.ClientEventScope;
import com.dravanix.client.event.IClientEventPublisher;
import com.dravanix.client.event.IScopedClientEvent;

import javax.net.ssl.SSLException;

/**
 * A abstract base class for creating custom services that allows to use and publish events via Androids IntentService.
 * The service is just a proxy for certain background operations. The client input for performing such operations
 * will be given via Intent extras as parameters. The results are published back via the client context's event publisher.
 */
public abstract class BaseService extends IntentService {

    /** A constant for the intent extra to hold the event scope */
    protected static final String PARAM_EVENT_SCOPE = "EVENT_SCOPE";

    /** Extra Identifier for the task the service should perform */
    protected static final String EXTRA_TASK = "EXTRA_TASK";

    private IAndroidClientContext clientContext;

    private final IClientEventPublisher publisher;


    /**
     * The client context is read in the constructor, so AndroidClientContext.getInstance must be
     * usable before the service is created; the publisher stays fixed for this instance.
     */
    public BaseService(String name) {
        super(name);
        publisher = getClientContext().getPublisher();
    }

    /**
     * Returns the current {@link IAndroidClientContext}
     * @return
     * 		The current {@link IAndroidClientContext}
     */
    protected IAndroidClientContext getClientContext() {
        // Fetched lazily and kept after the first call.
        if(clientContext == null) {
            clientContext = AndroidClientContext.getInstance();
        }
        return clientContext;
    }

    /**
     * Publishes a event.
     * @param clientEvent The base event object
     * @param eventScope The scope to use for publishing
     */
    protected void sendIntent(IScopedClientEvent clientEvent, ClientEventScope eventScope) {
        // The scope is stamped onto the event before it is published.
        clientEvent.setScope(eventScope);
        // Publish to all other listeners, that are registered at the ClientContext
        publisher.publish(clientEvent);
    }


    /**
     * Returns a {@link ClientEventScope} from a given {@link Intent} that was meant for this {@link BaseService}
     * @param intent
     * 		The intent
     * @return
     * 		The event scope or <code>null</code>
     */
    public static ClientEventScope getEventScope(Intent intent) {
        // Returns null when the intent has no scope extra; an extra of another type throws
        // ClassCastException.
        return (ClientEventScope) intent.getSerializableExtra(PARAM_EVENT_SCOPE);
    }

    protected void publishConnectionErrorEvent(ClientEventScope eventScope, Exception e){
        // An SSLException found by ExceptionUtils is reported as a handshake failure; every other
        // exception, including ones unrelated to the network, is reported as no internet.
        SSLException safeSSLException = ExceptionUtils.getSSLExceptionFromException(e);
        if(safeSSLException != null) {
            publishSSLHandshakeFailed(eventScope);
        } else {
            publishNoInternet(eventScope);
        }
    }

    protected void publishNoInternet(ClientEventScope eventScope) {
        // This operation has to be performed, yet the device has no internet connection!
        IScopedClientEvent clientEvent = new ClientEventNoInternet();
        // Publish the event
        sendIntent(clientEvent, eventScope);
    }

    protected void publishSSLHandshakeFailed(ClientEventScope eventScope){
        // This operation has to be performed, yet the SSL handshake failed!
        IScopedClientEvent clientEvent = new ClientEventSSLHandshakeFailed();
        // Publish the event
        sendIntent(clientEvent, eventScope);
    }
}
