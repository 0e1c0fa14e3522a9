package com.dravanix.client.android.sdk.http.exception;

/**
 * This exception indicates that the version of this dravanix-client used by the app who got this exception thrown is too old
 * and should be updated now!
 *
 */
public class ClientObsoleteException extends RuntimeException {
}
