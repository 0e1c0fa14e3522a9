/*
 * The Android-specific contract for the SDK context, built on IClientContextCore: file and key
 * managers, preferences, login state, base URL and credential setters, and the Context.
 * AndroidClientContext implements it, and its getInstance returns this type.
 */
package com.dravanix.client.android.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.dravanix.client.IClientContextCore;
import com.dravanix.client.android.sdk.control.manager.FileManager;
import com.dravanix.client.android.sdk.control.manager.KeyManager;
import com.dravanix.security.ICredentials;

import java.net.URL;

public interface IAndroidClientContext extends IClientContextCore {
    public FileManager getFileManager();

    KeyManager getKeyManager();

    SharedPreferences getSharedPreferences();

    boolean isUserLoggedIn();

    @Override
    void logoutFromServer();

    void setBaseURL(URL baseURL);

    void setCredentials(ICredentials credentials);

    Context getContext();
}
