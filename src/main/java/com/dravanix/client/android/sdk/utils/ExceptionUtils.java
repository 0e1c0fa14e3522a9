/*
 * Walks a throwable's cause chain to find the first link of one type: an app error exception, an
 * SSLException or a retry-failure exception. Each method returns the throwable itself when it
 * matches and otherwise recurses on getCause, returning null once the chain ends.
 */
package com.dravanix.client.android.sdk.utils;

import android.support.annotation.Nullable;

import com.dravanix.client.rest.exception.DRAVANIXErrorException;
import com.dravanix.client.rest.exception.RetryFailureException;

import javax.net.ssl.SSLException;

public class ExceptionUtils {

    private ExceptionUtils() {
    }

    @Nullable
    public static DRAVANIXErrorException getDRAVANIXErrorFromException(Throwable throwable) {
        if (throwable == null) {
            return null;
        }
        // isAssignableFrom also matches subclasses, the same as instanceof in the sibling methods;
        // for example, an IOException whose cause is an error exception returns that cause.
        if (DRAVANIXErrorException.class.isAssignableFrom(throwable.getClass())) {
            return (DRAVANIXErrorException) throwable;
        }

        // Throwable.getCause returns null for a throwable whose cause is itself, so that case ends
        // the recursion with null.
        return getDRAVANIXErrorFromException(throwable.getCause());
    }

    @Nullable
    public static SSLException getSSLExceptionFromException(Throwable throwable) {
        if (throwable == null) {
            return null;
        }

        if (throwable instanceof SSLException) {
            return (SSLException) throwable;
        }

        return getSSLExceptionFromException(throwable.getCause());
    }

    public static RetryFailureException getRetryExceptionFromException(Throwable throwable) {
        if (throwable == null) {
            return null;
        }

        if (throwable instanceof RetryFailureException) {
            return (RetryFailureException) throwable;
        }

        return getRetryExceptionFromException(throwable.getCause());
    }

}
