/*
 * Fetches the access descriptor of an accessible object, identified by its UUID, with a GET and
 * returns it unwrapped from the JSON response wrapper.
 */
package com.dravanix.client.rest.call;

import com.dravanix.dto.rest.AccessDescriptorREST;
import com.dravanix.dto.rest.wrapper.AccessDescriptorRESTWrapper;
import com.dravanix.model.rest.DRAVANIXAccessDescriptor;
import com.dravanix.service.http.IHttpMethodGET;
import com.dravanix.util.StringUtil;

public class KeyAccessGetApiCall extends AbstractRestApiCall<IHttpMethodGET,DRAVANIXAccessDescriptor,AccessDescriptorREST> {

	private String accessibleUuid;
	
	public KeyAccessGetApiCall(String accessibleUuid) {
		super(IHttpMethodGET.class);
		this.accessibleUuid = accessibleUuid;
	}
	
	@Override
	public String getApiCall() {
		return getRestUrlUtil()
				.replaceVersionNumber("/api/{VERSION}/key/access/{UUID}")
				.replace("{UUID}", accessibleUuid);
	}

	@Override
	protected DRAVANIXAccessDescriptor response(IHttpMethodGET get) throws Exception {
		String strBody = get.getResponseBodyAsString();
		// An empty body, as judged by StringUtil.isEmpty, gives null instead of a parse error.
		// Callers must therefore handle a missing descriptor as null.
		return StringUtil.isEmpty(strBody) ? null 
				:
					getJsonParser()
					.readValue(strBody, AccessDescriptorRESTWrapper.class).getAccessDescriptor();
	}
	
	@Override
	public RestApiVersion[] getSupportedRESTAPIVersions() {
		return new RestApiVersion[] { 
				RestApiVersion.V2
		};
	}

}
