/*
 * Registers a new file inside a folder by POSTing its name and expected transfer length, then
 * returns the file object the server sends back. processRequest first lets the base class prepare
 * the request and then sets a JSON body holding a wrapped FileREST. The response is parsed through
 * the same wrapper type.
 */
package com.dravanix.client.rest.call;

import com.dravanix.content.IContent;
import com.dravanix.dto.rest.FileREST;
import com.dravanix.dto.rest.wrapper.FileRESTWrapper;
import com.dravanix.model.rest.DRAVANIXFile;
import com.dravanix.service.http.IHttpMethodPOST;
import com.dravanix.util.CryptoUtil;

public class FileRegisterPostApiCall extends AbstractRestApiCall<IHttpMethodPOST, DRAVANIXFile, FileREST> {
	
	private String genericCall;
	private String folderUuid;
	private IContent file;
	
	public FileRegisterPostApiCall(String folderUuid, IContent file) {
		super(IHttpMethodPOST.class);
		this.folderUuid = folderUuid;
		this.file = file;
	}

	@Override
	public void processRequest(IHttpMethodPOST post) throws Exception {
		super.processRequest(post);
		// This local FileREST shadows the field of the same name, so the content source must be
		// reached through this.file.
		FileREST file = new FileREST();
		file.setName(this.file.getName());
		// The transfer length comes from CryptoUtil.calculateAESEncryptedLength applied to the
		// content, not from a plain size read here.
		file.setTransferLength(CryptoUtil.calculateAESEncryptedLength(this.file));
		FileRESTWrapper wrapper = new FileRESTWrapper();
		wrapper.setFile(file);
		post.setBodyContent(getJsonParser()
				.writeValueAsString(wrapper), "application/json", "UTF-8");
	}

	@Override
	public String getApiCall() {
		if (genericCall == null) {
			genericCall =  getRestUrlUtil().replaceVersionNumber("/api/{VERSION}/folder/{UUID}/file");
		}
		return genericCall.replace("{UUID}", folderUuid);
	}

	@Override
	protected DRAVANIXFile response(IHttpMethodPOST post) throws Exception {
		String response = post.getResponseBodyAsString();
		FileRESTWrapper wrapper = getJsonParser()
				.readValue(response, FileRESTWrapper.class);
		return wrapper.getFile();
	}

	@Override
	public RestApiVersion[] getSupportedRESTAPIVersions() {
		return new RestApiVersion[] { RestApiVersion.V2 };
	}

	
}
