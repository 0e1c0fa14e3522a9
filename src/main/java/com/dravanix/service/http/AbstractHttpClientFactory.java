/*
 * Builds an HTTP client by running abstract setup steps from its constructor in a fixed order:
 * client creation first, then timeouts, redirects, proxy and credentials. These steps run before
 * subclass field initializers, so they should read only clientConfig.
 */
package com.dravanix.service.http;

public abstract class AbstractHttpClientFactory {

	protected final HttpClientConfig clientConfig;

	public AbstractHttpClientFactory(HttpClientConfig clientConfig){
		this.clientConfig = clientConfig;
		initHttpClient();
		setSocketTimeout();
		setConnectionRequestTimeout();
		setAllowRedirects();
		setProxy();
		setCredentials();
	}

	protected abstract void initHttpClient();

	protected abstract void setSocketTimeout();

	protected abstract void setConnectionRequestTimeout();

	protected abstract void setAllowRedirects();

	protected abstract void setProxy();

	protected abstract void setCredentials();

	protected abstract void setHeaderParameter();

	public abstract IHttpClient createHttpClient();

}
