/*
 * Marks the upload of a file as complete by POSTing an empty wrapped file object to the commit
 * endpoint. The result is true once the response is handled. The body is set before
 * super.processRequest runs, the reverse of the registration and folder calls.
 */
package com.dravanix.client.rest.call;

import com.dravanix.dto.rest.FileREST;
import com.dravanix.dto.rest.wrapper.FileRESTWrapper;
import com.dravanix.service.http.IHttpMethodPOST;

public class FileUploadCommitPostApiCall extends AbstractRestApiCall<IHttpMethodPOST,Boolean,Boolean>{

	private String fileUuid;
	
	public FileUploadCommitPostApiCall(String fileUuid) {
		super(IHttpMethodPOST.class);
		this.fileUuid = fileUuid;
	}
	
	@Override
	public String getApiCall() {
		// The version is passed explicitly as V2 and nothing is cached, so the path is rebuilt on
		// each call.
		return getRestUrlUtil()
				.replaceVersionNumber("/api/{VERSION}/file/{UUID}/upload/commit", RestApiVersion.V2)
						.replace("{UUID}",fileUuid);
	}

	@Override
	public void processRequest(IHttpMethodPOST post) throws Exception {
		// the request body is an empty file object
		FileREST file = new FileREST();
		FileRESTWrapper wrapper = new FileRESTWrapper();
		wrapper.setFile(file);
		post.setBodyContent(getJsonParser()
				.writeValueAsString(wrapper), "application/json", "UTF-8");
		super.processRequest(post);
	}

	@Override
	protected Boolean response(IHttpMethodPOST post) throws Exception {
		// simply return true since no other data has been returned by the REST-API
		return true;
	}

	@Override
	public RestApiVersion[] getSupportedRESTAPIVersions() {
		return new RestApiVersion[] { 
				RestApiVersion.V2
		};
	}  

}
