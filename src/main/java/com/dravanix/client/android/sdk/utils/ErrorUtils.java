package com.dravanix.client.android.sdk.utils;

import android.content.Context;
import android.util.Log;

import com.dravanix.client.android.sdk.AndroidClientContext;

/**
 * Crash reporting, on or off for the whole process. No crash-reporting service is built in, so a
 * report is written to the log.
 */
public class ErrorUtils {

    private static final String TAG = AndroidClientContext.getTag(ErrorUtils.class);

    private static volatile boolean crashReportingEnabled = false;

    private ErrorUtils() {
    }

    /**
     * The App passes the negated preference PREFS_CRASHLYTICS_BOOLEAN, which setAppStage sets for
     * the development and testing stages: reporting is on there, and off in production and while
     * no stage is known yet. A stage change takes effect at the next process start.
     *
     * @param disabled true to turn crash reporting off
     */
    public static void initializeCrashReporting(Context context, boolean disabled) {
        crashReportingEnabled = !disabled;
        Log.i(TAG, "Crash reporting " + (crashReportingEnabled ? "enabled" : "disabled"));
    }

    /**
     * Reports a caught throwable when crash reporting is on; otherwise it is dropped.
     */
    public static void logThrowable(Throwable throwable) {
        if (crashReportingEnabled) {
            Log.e(TAG, "Reported throwable", throwable);
        }
    }
}
