/*
 * Holds the preference key names and one default, and supplies a single SharedPreferences object
 * for the SDK. createSharePreferences opens the private preferences file on its first call and
 * caches it in a static field. Later calls return that same object and ignore the context they are
 * given.
 */
package com.dravanix.client.android.sdk;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences {
    /* Preferences Key Package */
    public static final String KEY_PASSWORD = "KEY_PASSWORD";
    public static final String KEY_USERNAME = "KEY_USERNAME";
    public static final String KEY_SECUPASS_KEY = "KEY_SECUPASS_KEY";
    public static final String KEY_DO_NOT_ASK_SECUPASS = "KEY_DO_NOT_ASK_SECUPASS";
    public static final String KEY_SERVER_URL = "KEY_SERVER_URL";
    public static final String KEY_KEEP_LOGGED_IN = "KEY_KEEP_LOGGED_IN";

    public static final String PREFS_AUTOAMTIC_FILE_DELETE_INTERVALL_INT = "automatic.file.delete.intervall";
    public static final String PREFS_SETTINGS_IS_DELETE_MANUALLY_ENABLED_BOOLEAN = "prefs.settings.is.delete.manually.enable";

    public static final String KEY_DOWNLOADED_FILES = "dravanix.mobile.downloaded.files";
    public static final String KEY_FILES_DELETION_INTERVAL_MS = "dravanix.mobile.deletion.interval.ms";
    public static final String KEY_IS_FIRST_RUN = "KEY_IS_FIRST_RUN";
    public static final String KEY_WAS_SUCCESSFUL_LOGIN = "KEY_WAS_SUCCESSFUL_LOGIN";

    /* Default Values */
    public static final int AUTOMATIC_FILE_DELETE_INTERVALL_DEFAULT = 5 * 60 * 1000; // 5 Minutes

    /**
     * Static cache shared by all callers; once set, it is never replaced.
     */
    private static SharedPreferences prefs;
    private static final String SHAREDPREFERENCES_TAG = "dravanix-client-android-sharedPreferences-tag-1.0";


    private AppPreferences() {
    }

    /**
     * Throws only when nothing is cached yet and the context is null; once the file is open, a
     * null context is accepted.
     */
    public static SharedPreferences createSharePreferences(final Context context) {
        if (prefs == null) {
            if (context != null) {
                prefs = context.getSharedPreferences(SHAREDPREFERENCES_TAG, Context.MODE_PRIVATE);
            } else {
                throw new RuntimeException("The Application is Context is Null!!!");
            }
        }

        return prefs;
    }
}
