/*
 * Lists the children of one folder with a GET on the folder path plus "/children" and returns the
 * parsed folder-children object taken from the JSON wrapper.
 */
package com.dravanix.client.rest.call;

import com.dravanix.dto.rest.FolderChildrenREST;
import com.dravanix.dto.rest.wrapper.FolderChildrenRESTWrapper;
import com.dravanix.model.rest.DRAVANIXFolderChildren;
import com.dravanix.service.http.IHttpMethodGET;

public class FolderChildrenGetApiCall extends AbstractRestApiCall<IHttpMethodGET,DRAVANIXFolderChildren,FolderChildrenREST> {

	private String folderUuid;
	
	public FolderChildrenGetApiCall(String folderUuid) {
		super(IHttpMethodGET.class);
		this.folderUuid = folderUuid;
	}
	
	@Override
	public String getApiCall() {
		// The suffix is appended after UUID substitution, so for UUID abc the path ends in
		// "folder/abc/children"; nothing is cached.
		return getRestUrlUtil()
				.replaceVersionNumber("/api/{VERSION}/folder/{UUID}")
				.replace("{UUID}", folderUuid)+"/children";
	}

	@Override
	public DRAVANIXFolderChildren response(IHttpMethodGET get) throws Exception {
		return getJsonParser()
				.readValue(get.getResponseBodyAsString(), FolderChildrenRESTWrapper.class)
				.getFolderChildren();
	}
	
	@Override
	public RestApiVersion[] getSupportedRESTAPIVersions() {
		return new RestApiVersion[] { 
				RestApiVersion.V2
		};
	}

}
