/*
 * Reads one folder by UUID with a GET and returns the folder unwrapped from the JSON response
 * wrapper. The class is abstract, so it is used through a subclass. The path is rebuilt on every
 * getApiCall with no cached template.
 */
package com.dravanix.client.rest.call;

import com.dravanix.dto.rest.FolderREST;
import com.dravanix.dto.rest.wrapper.FolderRESTWrapper;
import com.dravanix.model.rest.DRAVANIXFolder;
import com.dravanix.service.http.IHttpMethodGET;

public abstract class FolderGetApiCall extends AbstractRestApiCall<IHttpMethodGET, DRAVANIXFolder, FolderREST> {

private String folderUuid;
	
	public FolderGetApiCall(String folderUuid) {
		super(IHttpMethodGET.class);
		this.folderUuid = folderUuid;
	}
	
	@Override
	public String getApiCall() {
		return getRestUrlUtil()
				.replaceVersionNumber("/api/{VERSION}/folder/{UUID}")
				.replace("{UUID}", folderUuid);
	}

	@Override
	protected DRAVANIXFolder response(IHttpMethodGET get) throws Exception {
		return getJsonParser()
				.readValue(get.getResponseBodyAsString(), FolderRESTWrapper.class).getFolder();
	}
	
	@Override
	public RestApiVersion[] getSupportedRESTAPIVersions() {
		return new RestApiVersion[] { 
				RestApiVersion.V2
		};
	}

}
