/*
 * Grants a user access to an accessible object by POSTing an access key and public key hash to a
 * path holding the object UUID and the user UUID. It returns the access descriptor the server
 * sends back. The base class processes the request before the JSON body is attached. The response
 * is parsed through the same wrapper type as the request.
 */
package com.dravanix.client.rest.call;

import com.dravanix.dto.rest.AccessDescriptorREST;
import com.dravanix.dto.rest.wrapper.AccessDescriptorRESTWrapper;
import com.dravanix.model.rest.DRAVANIXAccessDescriptor;
import com.dravanix.service.http.IHttpMethodPOST;

public class KeyAccessUserPostApiCall extends AbstractRestApiCall<IHttpMethodPOST,DRAVANIXAccessDescriptor,AccessDescriptorREST> {

	private String userUuid;
	private String accessKey;
	private String publicKeyHash;
	private String accessibleUuid;
	
	/**
	 * The order is user UUID, access key, key hash, then accessible UUID; all four are Strings, so
	 * swapped arguments still compile.
	 */
	public KeyAccessUserPostApiCall(String userUuid,
			String accessKey,
			String publicKeyHash,
			String accessibleUuid) {
		super(IHttpMethodPOST.class);
		this.userUuid = userUuid;
		this.accessKey = accessKey;
		this.publicKeyHash = publicKeyHash;
		this.accessibleUuid = accessibleUuid;
	}
	
	@Override
	public void processRequest(IHttpMethodPOST post) throws Exception {
		super.processRequest(post);
		AccessDescriptorREST access = new AccessDescriptorREST();
		access.setAccessKey(this.accessKey);
		access.setPublickKeyHash(this.publicKeyHash);
		AccessDescriptorRESTWrapper wrapper = new AccessDescriptorRESTWrapper();
		wrapper.setAccessDescriptor(access);
		post.setBodyContent(getJsonParser()
				.writeValueAsString(wrapper), "application/json", "UTF-8");
	}

	@Override
	public String getApiCall() {
		return getRestUrlUtil()
				.replaceVersionNumber("/api/{VERSION}/key/access/{UUID}/{USERUUID}")
				.replace("{UUID}", this.accessibleUuid)
				.replace("{USERUUID}", this.userUuid);
	}

	@Override
	protected DRAVANIXAccessDescriptor response(IHttpMethodPOST post) throws Exception {
		AccessDescriptorRESTWrapper wrapper = getJsonParser()
				.readValue(post.getResponseBodyAsString(),
						AccessDescriptorRESTWrapper.class);
		return wrapper.getAccessDescriptor();
	}

	@Override
	public RestApiVersion[] getSupportedRESTAPIVersions() {
		return new RestApiVersion[] { 
				RestApiVersion.V2
		};
	}

}
