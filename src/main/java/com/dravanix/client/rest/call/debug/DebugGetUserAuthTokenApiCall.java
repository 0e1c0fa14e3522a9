/*
 * Builds a GET call that is marked as supporting only REST API version 2 and whose path carries a
 * user UUID. It returns the response body with its first and last characters removed as the token.
 */
package com.dravanix.client.rest.call.debug;

import com.dravanix.client.rest.call.AbstractRestApiCall;
import com.dravanix.client.rest.call.RestApiVersion;
import com.dravanix.service.http.IHttpMethodGET;

public class DebugGetUserAuthTokenApiCall extends AbstractRestApiCall<IHttpMethodGET, String, String> {

	private String userUUID;

	public DebugGetUserAuthTokenApiCall(String userUUID) {
		super(IHttpMethodGET.class);
		this.userUUID = userUUID;
	}

	@Override
	public RestApiVersion[] getSupportedRESTAPIVersions() {
		return new RestApiVersion[] { RestApiVersion.V2 };
	}

	@Override
	public String getApiCall() {
		// The URL helper fills the version placeholder first, then {UUID} is replaced with the raw
		// user UUID; a null UUID makes String.replace throw.
		return this.getRestUrlUtil().replaceVersionNumber("/api/{VERSION}/debug/user/token/{UUID}").replace("{UUID}", this.userUUID);
	}

	@Override
	protected String response(IHttpMethodGET httpMethod) throws Exception {
		String jsonToken = httpMethod.getResponseBodyAsString();
		// Drops the first and last character, so a body of "abc" in quotes yields abc; a body
		// shorter than two characters makes substring throw.
		return jsonToken.substring(1, jsonToken.length() - 1);
	}

}
