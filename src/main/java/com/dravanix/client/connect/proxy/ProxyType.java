/*
 * Proxy modes: no proxy, automatic detection, or an explicitly configured address.
 */
package com.dravanix.client.connect.proxy;

public enum ProxyType {
    DIRECT_CONNECTION, DETECT_AUTOMATICALLY, MANUAL_SETTINGS;
}
