/*
 * Confirms a phone number by posting the verification token in the URL path; the call sets no body
 * of its own and does not read the reply.
 */
package com.dravanix.client.rest.call;

import com.dravanix.service.http.IHttpMethodPOST;

public class UserPhoneVerifyPostApiCall extends AbstractRestApiCall<IHttpMethodPOST, String, String>
{
	private final String token;

	public UserPhoneVerifyPostApiCall(final String token)
	{
		super(IHttpMethodPOST.class);

		this.token = token;
	}

	@Override
	public RestApiVersion[] getSupportedRESTAPIVersions()
	{
		return new RestApiVersion[] {RestApiVersion.V2};
	}

	@Override
	public String getApiCall()
	{
		return getRestUrlUtil().replaceVersionNumber(RestUrlUtil.URL_USER_PHONE_VERIFY).replace(RestUrlUtil.VAR_TOKEN, token);
	}

	/**
	 * Always returns an empty string, whatever the server sends back, so the result carries no
	 * information from the server.
	 */
	@Override
	protected String response(IHttpMethodPOST httpMethod) throws Exception
	{
		// body is empty return string empty
		return "";
	}
}
