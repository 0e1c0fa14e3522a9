/*
 * Serializable, read-only view of proxy configuration: mode, host, port and optional credentials,
 * returned by resolvers.
 */
package com.dravanix.client.connect.proxy;

import java.io.Serializable;

public interface IProxySettings extends Serializable {

    public ProxyType getType();

    public String getProxyAddress();

    public int getProxyPort();

    public boolean isUseProxyAuthentication();

    public String getProxyUsername();

    public String getProxyPassword();

}
