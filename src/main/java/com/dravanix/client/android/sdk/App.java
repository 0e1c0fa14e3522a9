/*
 * An Application subclass that, on creation, gives the SDK singleton the application Context it
 * needs for preferences, assets and services.
 */
package com.dravanix.client.android.sdk;

import android.app.Application;
import android.content.Context;

public class App extends Application {
    private static volatile Context sContext;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = this;

        final AndroidClientContext instance = (AndroidClientContext) AndroidClientContext.getInstance();
        instance.setContext(sContext);
    }
}
