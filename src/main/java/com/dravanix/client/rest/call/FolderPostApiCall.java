/*
 * Creates a folder with a POST, either at top level with a security level or under a parent
 * folder, and returns the folder the server reports. The constructor chosen decides the mode:
 * parentUuid stays null for the name-and-level form. Both processRequest and getApiCall branch on
 * that null. The base class processes the request before the JSON body is set.
 */
package com.dravanix.client.rest.call;

import com.dravanix.dto.rest.FolderREST;
import com.dravanix.dto.rest.wrapper.FolderRESTWrapper;
import com.dravanix.model.rest.DRAVANIXFolder;
import com.dravanix.service.http.IHttpMethodPOST;

public class FolderPostApiCall extends AbstractRestApiCall<IHttpMethodPOST, DRAVANIXFolder, FolderREST> {

	private String name;
	/**
	 * Only sent for top-level folders; with the parent constructor it keeps its default 0 and is
	 * left out of the body.
	 */
	private int securityLevel;
	private String parentUuid;
	
	public FolderPostApiCall(String name, int securityLevel) {
		super(IHttpMethodPOST.class);
		this.name = name;
		this.securityLevel = securityLevel;
	}
	
	public FolderPostApiCall(String name, String parentUuid) {
		super(IHttpMethodPOST.class);
		this.name = name;
		this.parentUuid = parentUuid;
	}
	
	@Override
	public void processRequest(IHttpMethodPOST post) throws Exception {
		super.processRequest(post);
		FolderREST folder = new FolderREST();
		folder.setName(name);
		if (this.parentUuid == null) {
			// parent uuid == null means that the folder is going to be
			// created at top level. Therefore a security level can be 
			// specified.
			folder.setSecurityLevel(securityLevel);
		}
		FolderRESTWrapper wrapper = new FolderRESTWrapper();
		wrapper.setFolder(folder);
		post.setBodyContent(getJsonParser()
				.writeValueAsString(wrapper), "application/json", "UTF-8");
	}

	@Override
	public String getApiCall() {
		// With a parent the POST goes to the parent folder's path; without one it goes to the
		// plain folder collection path.
		if (parentUuid != null) {
			return getRestUrlUtil()
					.replaceVersionNumber("/api/{VERSION}/folder/{UUID}")
					.replace("{UUID}", parentUuid);
		}
		return getRestUrlUtil().replaceVersionNumber("/api/{VERSION}/folder");
	}

	@Override
	protected DRAVANIXFolder response(IHttpMethodPOST post) throws Exception {
		return getJsonParser()
				.readValue(post.getResponseBodyAsString(), FolderRESTWrapper.class)
				.getFolder();
	}
	
	@Override
	public RestApiVersion[] getSupportedRESTAPIVersions() {
		return new RestApiVersion[] { 
				RestApiVersion.V2
		};
	}

	

}
