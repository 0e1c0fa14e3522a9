package com.dravanix.service.http;

import com.dravanix.security.ICredentials;

import java.net.URL;

/**
 * Settings an HTTP client is created with: the server it talks to and the credentials it uses.
 */
public class HttpClientConfig {

	private final URL serverUrl;
	private ICredentials credentials;

	public HttpClientConfig(URL serverUrl) {
		this.serverUrl = serverUrl;
	}

	public URL getServerUrl() {
		return serverUrl;
	}

	/**
	 * Null until set.
	 */
	public ICredentials getCredentials() {
		return credentials;
	}

	public void setCredentials(ICredentials credentials) {
		this.credentials = credentials;
	}

}
