package com.dravanix.client.rest.exception;

/**
 * Stands for an HTTP 407 answer, which comes from a proxy and carries no error body.
 */
public class ProxyAuthenticationRequiredException extends Exception {

	private static final long serialVersionUID = 5928461730264918374L;

	public ProxyAuthenticationRequiredException() {
		super("Proxy authentication required");
	}

}
