/*
 * Fetches the users who are members of a folder with a GET and returns them as an array. The
 * folder's UUID is read from the held DRAVANIXFolder each time the path is built. The untyped user
 * list from the JSON wrapper is copied into a DRAVANIXUser array.
 */
package com.dravanix.client.rest.call;

import com.dravanix.dto.rest.UserREST;
import com.dravanix.dto.rest.wrapper.UserListRESTWrapper;
import com.dravanix.model.rest.DRAVANIXFolder;
import com.dravanix.model.rest.DRAVANIXUser;
import com.dravanix.service.http.IHttpMethodGET;

import java.util.List;

public class FolderMemberGetApiCall extends AbstractRestApiCall<IHttpMethodGET,DRAVANIXUser[],UserREST[]>{

	private DRAVANIXFolder folder;
	
	public FolderMemberGetApiCall(DRAVANIXFolder folder) {
		super(IHttpMethodGET.class);
		this.folder = folder;
	}
	
	@Override
	public String getApiCall() {
		// folder.getUuid() is dereferenced here, so a null folder fails with a
		// NullPointerException when the path is built.
		return getRestUrlUtil()
				.replaceVersionNumber("/api/{VERSION}/folder/{UUID}/member")
				.replace("{UUID}", folder.getUuid());
	}

	@Override
	protected DRAVANIXUser[] response(IHttpMethodGET get) throws Exception {
		List<?> memberList = getJsonParser()
				.readValue(get.getResponseBodyAsString(), 
						UserListRESTWrapper.class).getUsers();
		// The list is untyped. A non-DRAVANIXUser element makes toArray throw ArrayStoreException,
		// and an empty list gives an empty array.
		return memberList.toArray(new DRAVANIXUser[memberList.size()]);
	}

	@Override
	public RestApiVersion[] getSupportedRESTAPIVersions() {
		return new RestApiVersion[] { 
						RestApiVersion.V2
		};
	}

}
