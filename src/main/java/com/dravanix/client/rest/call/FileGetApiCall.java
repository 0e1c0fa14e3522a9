/*
 * Fetches the metadata of one file by its UUID with a GET and returns the file object unwrapped
 * from the JSON response wrapper. The class is abstract, so it is used through a subclass.
 */
package com.dravanix.client.rest.call;

import com.dravanix.dto.rest.FileREST;
import com.dravanix.dto.rest.wrapper.FileRESTWrapper;
import com.dravanix.model.rest.DRAVANIXFile;
import com.dravanix.service.http.IHttpMethodGET;

public abstract class FileGetApiCall extends AbstractRestApiCall<IHttpMethodGET,DRAVANIXFile,FileREST> {

	private String genericCall;
	private String fileUuid;
	
	public FileGetApiCall(String fileUuid) {
		super(IHttpMethodGET.class);
		this.fileUuid = fileUuid;
	}
	
	@Override
	public String getApiCall() {
		// The version-substituted template is computed once and cached; only the UUID is replaced
		// on each call.
		if (genericCall == null) {
			genericCall =  getRestUrlUtil().replaceVersionNumber("/api/{VERSION}/file/{UUID}");
		}
		return genericCall.replace("{UUID}", fileUuid);
	}

	@Override
	public DRAVANIXFile response(IHttpMethodGET get) throws Exception {
		return getJsonParser()
				.readValue(get.getResponseBodyAsString(), 
						FileRESTWrapper.class).getFile();
	}
	
	@Override
	public RestApiVersion[] getSupportedRESTAPIVersions() {
		return new RestApiVersion[] { 
				RestApiVersion.V2
		};
	}

}
