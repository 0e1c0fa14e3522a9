/*
 * Mutable, serializable holder for proxy configuration that implements IProxySettings. The shorter
 * constructors chain into the six-argument one and fill in defaults: automatic detection, an empty
 * address, port 8080, no authentication and empty credentials. Each of the six fields has a
 * setter, so any value can be changed after construction, and no value is validated.
 */
package com.dravanix.client.connect.proxy;

import java.io.Serializable;

public class ProxySettings implements Serializable, IProxySettings {

    private static final long serialVersionUID = 4941381733067840541L;

    /**
     * Port used when only a type is given; the no-argument constructor also ends up with it
     * through chaining.
     */
    private static final int DEFAULT_PROXY_PORT = 8080;

    private ProxyType type;

    private String proxyAddress;

    private int proxyPort;

    private boolean useProxyAuthentication;

    private String proxyUsername;

    private String proxyPassword;

    /**
     * Chains through the type-only constructor, giving DETECT_AUTOMATICALLY, "", 8080, false, "",
     * "".
     */
    public ProxySettings() {
        this(ProxyType.DETECT_AUTOMATICALLY);
    }

    public ProxySettings(ProxyType type) {
        this(type, "", DEFAULT_PROXY_PORT);
    }

    public ProxySettings(ProxyType type, String proxyAddress, int proxyPort) {
        // Authentication defaults to off with empty strings rather than null, so username and
        // password read back as non-null unless null is passed or set.
        this(type, proxyAddress, proxyPort, false, "", "");
    }

    /**
     * Stores every argument as given; a null type or null strings are accepted without checks.
     */
    public ProxySettings(ProxyType type, String proxyAddress, int proxyPort, boolean useProxyAuthentication,
            String proxyUsername, String proxyPassword) {
        this.type = type;
        this.proxyAddress = proxyAddress;
        this.proxyPort = proxyPort;
        this.useProxyAuthentication = useProxyAuthentication;
        this.proxyUsername = proxyUsername;
        this.proxyPassword = proxyPassword;
    }

    public ProxyType getType() {
        return type;
    }

    public void setType(ProxyType type) {
        this.type = type;
    }

    public String getProxyAddress() {
        return proxyAddress;
    }

    public void setProxyAddress(String proxyAddress) {
        this.proxyAddress = proxyAddress;
    }

    public int getProxyPort() {
        return proxyPort;
    }

    public void setProxyPort(int proxyPort) {
        this.proxyPort = proxyPort;
    }

    public boolean isUseProxyAuthentication() {
        return useProxyAuthentication;
    }

    public void setUseProxyAuthentication(boolean useProxyAuthentication) {
        this.useProxyAuthentication = useProxyAuthentication;
    }

    public String getProxyUsername() {
        return proxyUsername;
    }

    public void setProxyUsername(String proxyUsername) {
        this.proxyUsername = proxyUsername;
    }

    public String getProxyPassword() {
        return proxyPassword;
    }

    public void setProxyPassword(String proxyPassword) {
        this.proxyPassword = proxyPassword;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("ProxySettings [");
        builder.append("type: ").append(type).append("; ");
        builder.append("address: ").append(proxyAddress).append("; ");
        builder.append("port: ").append(proxyPort).append("; ");
        builder.append("authentication: ").append(useProxyAuthentication).append("; ");
        // Username and password are printed as *** so that logging the settings does not expose
        // credentials, while type, address, port and the authentication flag appear as stored.
        builder.append("username: ***; ");
        builder.append("password: ***]");
        return builder.toString();
    }

}
