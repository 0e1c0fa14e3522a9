package com.dravanix.client.event.impl;

import com.dravanix.client.event.GlobalClientEvent;
import com.dravanix.client.rest.call.RestApiVersion;

/**
 * Is published if the server is compatible with the client.
 */
public class ClientEventServerCompatible extends GlobalClientEvent {
	private RestApiVersion versionChosen;

	/**
	 * The chosen version is stored as given; null is not rejected here.
	 */
	public ClientEventServerCompatible(RestApiVersion versionChosen) {
		this.versionChosen = versionChosen;
	}

	/**
	 * @return the version of the REST API, the client uses to communicate with the server.
	 */
	public RestApiVersion getVersionChosen() {
		return versionChosen;
	}
	
	
}
