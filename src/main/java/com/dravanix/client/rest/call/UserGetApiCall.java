/*
 * Fetches the current user with a GET to the user endpoint and returns the user parsed from the
 * JSON reply.
 */
package com.dravanix.client.rest.call;

import com.dravanix.dto.rest.UserREST;
import com.dravanix.dto.rest.wrapper.UserRESTWrapper;
import com.dravanix.model.rest.DRAVANIXUser;
import com.dravanix.service.http.IHttpMethodGET;

public class UserGetApiCall extends AbstractRestApiCall<IHttpMethodGET, DRAVANIXUser, UserREST>
{
	public UserGetApiCall()
	{
		super(IHttpMethodGET.class);
	}

	@Override
	public RestApiVersion[] getSupportedRESTAPIVersions()
	{
		return new RestApiVersion[] {RestApiVersion.V2, RestApiVersion.V1};
	}

	/**
	 * Unlike the V2-only calls, the URL takes the highest version the server reported, and both V2
	 * and V1 are listed as supported.
	 */
	@Override
	public String getApiCall()
	{
		return getRestUrlUtil().replaceVersionNumber(RestUrlUtil.URL_USER);
	}

	@Override
	protected DRAVANIXUser response(IHttpMethodGET httpMethod) throws Exception
	{
		String body = httpMethod.getResponseBodyAsString();

		return getJsonParser().readValue(body, UserRESTWrapper.class).getUser();
	}
}
