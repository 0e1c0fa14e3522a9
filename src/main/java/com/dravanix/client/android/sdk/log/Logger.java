package com.dravanix.client.android.sdk.log;

import android.util.Log;

import com.dravanix.client.android.sdk.AndroidClientContext;
import com.dravanix.logging.IExternalLogger;

/**
 * Sends every level to Android's Log under one tag; all the enabled checks return true, so no
 * level is filtered out here.
 */
public class Logger implements IExternalLogger {

    /**
     * Computed once when the class loads and shared by all instances.
     */
    private static final String TAG = AndroidClientContext.getTag(Logger.class);

    @Override
    public boolean isEnabled(Level loglevel) {
        return true;
    }

    @Override
    public boolean isDebugEnabled() {
        return true;
    }

    @Override
    public boolean isInfoEnabled() {
        return true;
    }

    @Override
    public boolean isErrorEnabled() {
        return true;
    }

    @Override
    public boolean isFatalEnabled() {
        return true;
    }

    @Override
    public void log(Level loglevel, String logmsg) {
        // A null level makes this switch throw NullPointerException.
        switch(loglevel) {
            case DEBUG:
                Log.d(TAG, logmsg);
                break;
            case ERROR:
                Log.e(TAG, logmsg);
                break;
            case FATAL:
                // FIXME: There is no "fatal" on Androids Log object.
                Log.e(TAG, logmsg);
                break;
            case INFO:
                Log.i(TAG, logmsg);
                break;
            default:
                // There is no default loglevel on Android, so log default like info ...
                Log.i(TAG, logmsg);
                break;
        }
    }

    /**
     * With a null exception this hands off to the two-argument form, so both paths map levels the
     * same way.
     */
    @Override
    public void log(Level loglevel, String logmsg, Exception ex) {
        // Check, if an exception was given ...
        if(ex == null) {
            // If not, the method call is redundant. Call the "normal" log method.
            this.log(loglevel, logmsg);
        } else {
            // An exception was given. Remember to log it decently.
            switch (loglevel) {
                case DEBUG:
                    Log.d(TAG, logmsg, ex);
                    break;
                case ERROR:
                    Log.e(TAG, logmsg, ex);
                    break;
                case FATAL:
                    // FIXME: There is no "fatal" on Androids Log object.
                    Log.e(TAG, logmsg, ex);
                    break;
                case INFO:
                    Log.i(TAG, logmsg, ex);
                    break;
                default:
                    // There is no default loglevel on Android, so log default like info ...
                    Log.i(TAG, logmsg, ex);
                    break;
            }
        }
    }

    @Override
    public void debug(String logmsg) {
        // The level helpers all go through log, so the mapping from level to Log call lives in one
        // place.
        this.log(Level.DEBUG, logmsg);
    }

    @Override
    public void debug(String logmsg, Exception ex) {
        this.log(Level.DEBUG, logmsg, ex);
    }

    @Override
    public void info(String logmsg) {
        this.log(Level.INFO, logmsg);
    }

    @Override
    public void info(String logmsg, Exception ex) {
        this.log(Level.INFO, logmsg, ex);
    }

    @Override
    public void error(String logmsg) {
        this.log(Level.ERROR, logmsg);
    }

    @Override
    public void error(String logmsg, Exception ex) {
        this.log(Level.ERROR, logmsg, ex);
    }

    /**
     * NOTE: There is no such thing as "fatal" in the Android API, so "fatal" gets logged
     * on LogCat as a error.
     * @param logmsg
     */
    @Override
    public void fatal(String logmsg) {
        this.log(Level.FATAL, logmsg);
    }

    /**
     * NOTE: There is no such thing as "fatal" in the Android API, so "fatal" gets logged
     * on LogCat as a error.
     * @param logmsg
     */
    @Override
    public void fatal(String logmsg, Exception ex) {
        this.log(Level.FATAL, logmsg, ex);
    }
}
