/*
 * Contract for choosing a java.net.Proxy per URL, reporting failure through
 * ProxyResolverException.
 */
package com.dravanix.client.connect.proxy;

import java.net.Proxy;
import java.net.URL;

public interface IProxyResolver {

    ProxyType getProxyType();

    Proxy resolveProxy(URL url) throws ProxyResolverException;

    IProxySettings getProxySettings();

}
