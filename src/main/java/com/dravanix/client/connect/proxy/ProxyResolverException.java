/*
 * Checked exception raised when proxy resolution fails, optionally wrapping the underlying cause
 * for callers.
 */
package com.dravanix.client.connect.proxy;

public class ProxyResolverException extends Exception {

    private static final long serialVersionUID = 1455473028600146303L;

    public ProxyResolverException(String message, Throwable cause) {
        super(message, cause);
    }

    public ProxyResolverException(String message) {
        super(message);
    }

}
