/*
 * Confirms an email address by posting its verification token in the URL path, then copies an
 * anti-CSRF token from the reply onto the HTTP client and returns the user from the reply body.
 * setHttpClient must be called before the reply is handled, or the Assert.notNull check in
 * response fails.
 */
package com.dravanix.client.rest.call;

import com.dravanix.dto.rest.UserREST;
import com.dravanix.dto.rest.wrapper.UserRESTWrapper;
import com.dravanix.model.rest.DRAVANIXUser;
import com.dravanix.service.http.IHttpClient;
import com.dravanix.service.http.IHttpMethodPOST;
import com.dravanix.util.Assert;

public class UserEmailVerifyPostApiCall extends AbstractRestApiCall<IHttpMethodPOST, DRAVANIXUser, UserREST> implements IHttpClientProcessingApiCall
{
	private IHttpClient httpClient;
	private final String token;

	public UserEmailVerifyPostApiCall(final String token)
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
		return getRestUrlUtil().replaceVersionNumber(RestUrlUtil.URL_USER_EMAIL_VERIFY).replace(RestUrlUtil.VAR_TOKEN, token);
	}

	@Override
	protected DRAVANIXUser response(IHttpMethodPOST httpMethod) throws Exception
	{
		Assert.notNull(httpClient, "anti-CSRF token can't be set with null httpclient!");
		
		// The header value is stored on the client as X-CSRF-TOKEN before the body is parsed, so
		// it is set even if parsing later fails.
		String antiCRSFToken = httpMethod.getResponseHeader("Set-Anti-CSRF-Token");
		httpClient.setHttpHeader("X-CSRF-TOKEN", antiCRSFToken);

		String body = httpMethod.getResponseBodyAsString();

		return getJsonParser().readValue(body, UserRESTWrapper.class).getUser();
	}

	@Override
	public void setHttpClient(IHttpClient httpClient)
	{
		this.httpClient = httpClient;
	}
}
