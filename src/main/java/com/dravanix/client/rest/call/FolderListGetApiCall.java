package com.dravanix.client.rest.call;

import com.dravanix.dto.rest.FolderREST;
import com.dravanix.dto.rest.wrapper.FolderRESTListWrapper;
import com.dravanix.model.rest.DRAVANIXFolder;
import com.dravanix.service.http.IHttpMethodGET;

import java.util.List;

/**
 * Lists folders from the bare folder endpoint. It takes no parameters.
 */
public class FolderListGetApiCall extends AbstractRestApiCall<IHttpMethodGET, DRAVANIXFolder[], FolderREST[]> {
	
	public FolderListGetApiCall() {
		super(IHttpMethodGET.class);
	}

	@Override
	public String getApiCall() {
		return getRestUrlUtil().replaceVersionNumber("/api/{VERSION}/folder");
	}

	@Override
	protected DRAVANIXFolder[] response(IHttpMethodGET get) throws Exception {
		String body = get.getResponseBodyAsString();
		List<?> list = 
				getJsonParser()
				.readValue(body, FolderRESTListWrapper.class)
				.getFolderList();
		// The list is untyped. An element that is not an DRAVANIXFolder makes toArray throw
		// ArrayStoreException, and an empty list gives an empty array.
		return list.toArray(new DRAVANIXFolder[list.size()]);
	}
	
	@Override
	public RestApiVersion[] getSupportedRESTAPIVersions() {
		return new RestApiVersion[] { 
				RestApiVersion.V2
		};
	}
}
