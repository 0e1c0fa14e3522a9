/*
 * Uploads one segment of a file, given as a local File, to the endpoint for that file UUID and
 * segment index. The segment file and event scope go to BaseFileUploadApiCall. This class itself
 * only supplies the path, the supported version and a result of true.
 */
package com.dravanix.client.rest.call;

import com.dravanix.client.event.ClientEventScope;
import com.dravanix.service.http.IHttpMethodPOST;

import java.io.File;

public class FileUploadSegmentPostApiCall extends BaseFileUploadApiCall<Boolean> {

	private String genericCall;
	private String fileUuid;
	private int segmentIndex;
	
	public FileUploadSegmentPostApiCall(String fileUuid, 
			int segmentIndex,
			File segment,
			ClientEventScope eventScope) {
		super(segment,eventScope);
		this.fileUuid = fileUuid;
		this.segmentIndex = segmentIndex;
	}
	
	@Override
	public String getApiCall() {
		if (genericCall == null) {
			genericCall = getRestUrlUtil().replaceVersionNumber("/api/{VERSION}/file/{UUID}/upload/{SEGMENT_INDEX}");
		}
		// Each placeholder is replaced separately; the index becomes text by concatenation, so
		// index 0 yields a path ending in "/upload/0".
		return genericCall
				.replace("{UUID}", fileUuid)
				.replace("{SEGMENT_INDEX}", "" + segmentIndex);
	}

	@Override
	protected Boolean response(IHttpMethodPOST post) throws Exception {
		// this api call does not return anything, just return true
		return true;
	}

	@Override
	public RestApiVersion[] getSupportedRESTAPIVersions() {
		return new RestApiVersion[] { 
				RestApiVersion.V2
		};
	}
	
}
