/*
 * Fetches the private key with a GET and returns it unwrapped from the JSON response wrapper. No
 * constructor arguments are needed because the path is fixed.
 */
package com.dravanix.client.rest.call;

import com.dravanix.dto.rest.PrivateKeyREST;
import com.dravanix.dto.rest.wrapper.PrivateKeyRESTWrapper;
import com.dravanix.model.rest.DRAVANIXPrivateKey;
import com.dravanix.service.http.IHttpMethodGET;

public class KeyPrivateGetApiCall extends AbstractRestApiCall<IHttpMethodGET,DRAVANIXPrivateKey, PrivateKeyREST> {

	public KeyPrivateGetApiCall() {
		super(IHttpMethodGET.class);
	}
	
	@Override
	public RestApiVersion[] getSupportedRESTAPIVersions() {
		return new RestApiVersion[] { RestApiVersion.V2 };
	}

	@Override
	public String getApiCall() {
		// No UUID is involved. The version is forced to V2 explicitly, matching the only version
		// this call supports.
		return getRestUrlUtil()
				.replaceVersionNumber("/api/{VERSION}/key/private", RestApiVersion.V2);
	}

	@Override
	protected DRAVANIXPrivateKey response(IHttpMethodGET get) throws Exception {
		return getJsonParser()
				.readValue(get.getResponseBodyAsString(), 
						PrivateKeyRESTWrapper.class).getPrivateKey();
	}

}
