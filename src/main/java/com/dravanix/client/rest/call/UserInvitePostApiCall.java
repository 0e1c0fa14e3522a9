/*
 * Invites a user: the user passed to the constructor is wrapped in a UserRESTWrapper, sent as a
 * UTF-8 JSON POST body to the V2 invitation endpoint, and the user in the reply wrapper is
 * returned.
 */
package com.dravanix.client.rest.call;

import com.dravanix.dto.rest.UserREST;
import com.dravanix.dto.rest.wrapper.UserRESTWrapper;
import com.dravanix.model.rest.DRAVANIXUser;
import com.dravanix.service.http.IHttpMethodPOST;

public class UserInvitePostApiCall extends AbstractRestApiCall<IHttpMethodPOST, DRAVANIXUser, UserREST>
{
	private final DRAVANIXUser user;

	public UserInvitePostApiCall(final DRAVANIXUser user)
	{
		super(IHttpMethodPOST.class);

		this.user = user;
	}

	@Override
	public RestApiVersion[] getSupportedRESTAPIVersions()
	{
		return new RestApiVersion[] {RestApiVersion.V2};
	}

	@Override
	public String getApiCall()
	{
		return getRestUrlUtil().replaceVersionNumber(RestUrlUtil.URL_USER_INVITATION, RestApiVersion.V2);
	}

	/**
	 * The base class's request step runs before the body is set, and only the user field of the
	 * wrapper is filled, with no meta entries as in the user update call.
	 */
	@Override
	protected void processRequest(IHttpMethodPOST httpMethod) throws Exception
	{
		super.processRequest(httpMethod);

		UserRESTWrapper userWrapper = new UserRESTWrapper();

		userWrapper.setUser(user);

		httpMethod.setBodyContent(getJsonParser().writeValueAsString(userWrapper), "application/json", "UTF-8");
	}

	@Override
	protected DRAVANIXUser response(IHttpMethodPOST httpMethod) throws Exception
	{
		String body = httpMethod.getResponseBodyAsString();

		return getJsonParser().readValue(body, UserRESTWrapper.class).getUser();
	}
}
