package com.dravanix.client.rest.call;

import com.dravanix.dto.rest.wrapper.SaltRESTWrapper;
import com.dravanix.service.http.IHttpMethodGET;
import com.dravanix.util.StringUtil;

/**
 * Looks up the salt for an email address and returns only the salt string.
 */
public class UserSaltEmailGetApiCall extends AbstractRestApiCall<IHttpMethodGET, String, String>
{
	private String email;

	public UserSaltEmailGetApiCall(final String email)
	{
		super(IHttpMethodGET.class);

		this.email = email;
	}

	@Override
	public RestApiVersion[] getSupportedRESTAPIVersions()
	{
		return new RestApiVersion[] {RestApiVersion.V2};
	}

	@Override
	public String getApiCall()
	{
		// The email is URL encoded before it goes into the path, so characters such as "/" or "+"
		// stay within the path segment.
		return getRestUrlUtil().replaceVersionNumber(RestUrlUtil.URL_USER_SALT_EMAIL, RestApiVersion.V2).replace(RestUrlUtil.VAR_EMAIL, StringUtil.escapeCharactersInRequestParameter(email));
	}

	@Override
	protected String response(IHttpMethodGET httpMethod) throws Exception
	{
		String body = httpMethod.getResponseBodyAsString();

		// The salt string sits inside a nested salt object.
		return getJsonParser().readValue(body, SaltRESTWrapper.class).getSalt().getSalt();
	}
}
