/*
 * Downloads one numbered segment of a remote file with a GET and writes the response body into a
 * local target file. getApiCall builds the path from the file's UUID and the segment index.
 * response wraps the body stream in a PublishingInputStream when a publisher was given, then
 * assembleFile copies the stream to disk. The target file itself is returned as the call's result.
 */
package com.dravanix.client.rest.call;

import com.dravanix.client.event.IClientEventPublisher;
import com.dravanix.client.stream.PublishingInputStream;
import com.dravanix.model.rest.DRAVANIXFile;
import com.dravanix.service.http.IHttpMethodGET;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class FileDownloadGetApiCall extends AbstractRestApiCall<IHttpMethodGET, File, File> {

	/**
	 * Version-substituted path template, computed on the first getApiCall and reused; the UUID and
	 * segment are filled in on every call.
	 */
	private String genericCall;
	private DRAVANIXFile file;
	private int segment;
	private File targetFile;
	private final IClientEventPublisher publisher;
	
	public FileDownloadGetApiCall(DRAVANIXFile file, int segment, File targetFile, IClientEventPublisher publisher) {
		super(IHttpMethodGET.class);
		this.file = file;
		this.segment = segment;
		this.targetFile = targetFile;
		this.publisher = publisher;
	}

	@Override
	public String getApiCall() {
		if (genericCall == null) {
			genericCall = getRestUrlUtil().replaceVersionNumber("/api/{VERSION}/file/{UUID}/download");
		}
		// For segment 3 the result is the template with the file UUID inserted, followed by "/3".
		return genericCall.replace("{UUID}", file.getUuid()) + "/" + segment;
	}

	@Override
	public File response(IHttpMethodGET get) throws Exception {
		InputStream in = get.getResponseBodyAsStream();
		if (publisher != null) {
			in = new PublishingInputStream(in, publisher);
		}
		assembleFile(in);
		return targetFile;
	}
	
	@Override
	public RestApiVersion[] getSupportedRESTAPIVersions() {
		return new RestApiVersion[] { 
				RestApiVersion.V2
		};
	}

	private void assembleFile(InputStream in) throws IOException {
		FileOutputStream fos = null;
		try {
			// Opening a FileOutputStream on targetFile creates or truncates it, so an earlier
			// download to the same file is overwritten.
			fos = new FileOutputStream(targetFile);
			IOUtils.copy(in, fos);
		} finally {
			// finish() sits in finally so the publishing stream is finished even when the copy
			// throws.
			if (in instanceof PublishingInputStream) {
				((PublishingInputStream) in).finish();
			}
			IOUtils.closeQuietly(fos);
		}
	}
}
