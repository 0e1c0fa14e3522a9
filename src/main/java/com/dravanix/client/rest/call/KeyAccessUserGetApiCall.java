/*
 * Checks whether a user has access to an accessible object with a GET on a path holding both
 * UUIDs. It reports true only when the status code equals RestUrlUtil.SC_OK.
 */
package com.dravanix.client.rest.call;

import com.dravanix.service.http.IHttpMethodGET;

public class KeyAccessUserGetApiCall extends AbstractRestApiCall<IHttpMethodGET,Boolean,Boolean> {

	private String accessibleUuid;
	private String userUuid;
	
	public KeyAccessUserGetApiCall(String accessibleUuid,
			String userUuid) {
		super(IHttpMethodGET.class);
		this.accessibleUuid = accessibleUuid;
		this.userUuid = userUuid;
	}
	
	@Override
	public String getApiCall() {
		return getRestUrlUtil()
				.replaceVersionNumber("/api/{VERSION}/key/access/{UUID}/{USERUUID}")
				.replace("{UUID}", accessibleUuid)
				.replace("{USERUUID}", userUuid);
		
	}

	@Override
	protected Boolean response(IHttpMethodGET get) throws Exception {
		// The response body is never read; only the status code decides the result.
		return get.getStatusCode() == RestUrlUtil.SC_OK; 
	}

	@Override
	public RestApiVersion[] getSupportedRESTAPIVersions() {
		return new RestApiVersion[] { 
				RestApiVersion.V2
		};
	}

}
