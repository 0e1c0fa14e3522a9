package com.dravanix.client.android.sdk.utils;

import android.os.Build;
import android.util.Log;

/**
 * The platform SecureRandom needed a fix only up to Android 4.3 (API 18). The app needs API 19 or
 * newer (KeyManager uses KeyStoreParameter), so there is nothing to fix where it runs and apply()
 * does not carry that fix.
 */
public final class PRNGFixes {

    private static final String TAG = "PRNGFixes";

    private static final int VERSION_CODE_JELLY_BEAN_MR2 = 18;

    private PRNGFixes() {
    }

    public static void apply() {
        if (Build.VERSION.SDK_INT > VERSION_CODE_JELLY_BEAN_MR2) {
            return;
        }
        Log.w(TAG, "SecureRandom fix for API " + Build.VERSION.SDK_INT + " is not applied; API 19 or newer is required");
    }
}
