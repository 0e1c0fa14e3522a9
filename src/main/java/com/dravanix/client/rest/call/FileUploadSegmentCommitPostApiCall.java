/*
 * Confirms one uploaded segment of a file by POSTing its transfer length and hash to a per-segment
 * commit endpoint. The path carries the file UUID and segment index. processRequest builds a
 * SegmentRESTWrapper body before handing the request to the base class. The result is always true
 * because the response carries no data.
 */
package com.dravanix.client.rest.call;

import com.dravanix.dto.rest.SegmentREST;
import com.dravanix.dto.rest.wrapper.SegmentRESTWrapper;
import com.dravanix.service.http.IHttpMethodPOST;

public class FileUploadSegmentCommitPostApiCall extends AbstractRestApiCall<IHttpMethodPOST,Boolean,Boolean>{

	private String fileUuid;
	private int segmentIndex;
	private long transferLength;
	private String transferHash;
	private String genericCall;
	
	/**
	 * The constructor takes the hash before the length, so callers must pass them in that order
	 * even though the fields are declared the other way round.
	 */
	public FileUploadSegmentCommitPostApiCall(String fileUuid,
			int segmentIndex,
			String transferHash,
			long transferLength) {
		super(IHttpMethodPOST.class);
		this.fileUuid = fileUuid;
		this.segmentIndex = segmentIndex;
		this.transferLength = transferLength;
		this.transferHash = transferHash;
	}
	
	@Override
	public String getApiCall() {
		if (genericCall == null) {
			genericCall =  getRestUrlUtil()
					.replaceVersionNumber("/api/{VERSION}/file/{UUID}/upload/{SEGMENT_INDEX}/commit");
		}
		return genericCall
				.replace("{UUID}",fileUuid)
				.replace("{SEGMENT_INDEX}", "" + segmentIndex);
	}

	@Override
	public void processRequest(IHttpMethodPOST post) throws Exception {
		SegmentREST rest = new SegmentREST();
		rest.setTransferLength(transferLength);
		rest.setTransferHash(transferHash);
		SegmentRESTWrapper segmentWrapper = new SegmentRESTWrapper(rest);
		post.setBodyContent(
				getJsonParser().writeValueAsString(segmentWrapper), 
				"application/json", 
				"UTF-8");
		super.processRequest(post);
	}

	@Override
	protected Boolean response(IHttpMethodPOST post) throws Exception {
		// just return true, since there is no data to be returned.
		return true;
	}

	@Override
	public RestApiVersion[] getSupportedRESTAPIVersions() {
		return new RestApiVersion[] { 
				RestApiVersion.V2
		};
	}   

}
