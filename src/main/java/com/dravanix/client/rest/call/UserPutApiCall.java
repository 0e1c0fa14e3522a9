/*
 * Updates the user with a PUT to the V2 user endpoint and returns the user the server sends back.
 * The request body is a UserRESTWrapper holding the user plus optional meta entries for the old
 * password and a new encrypted private key, each added only when non-null.
 */
package com.dravanix.client.rest.call;

import com.dravanix.dto.rest.UserREST;
import com.dravanix.dto.rest.wrapper.UserRESTWrapper;
import com.dravanix.model.rest.DRAVANIXUser;
import com.dravanix.service.http.IHttpMethodPUT;

public class UserPutApiCall extends AbstractRestApiCall<IHttpMethodPUT, DRAVANIXUser, UserREST>
{
	public static final String META_OLD_PASSWORD = "oldPassword";
	public static final String META_NEW_ENCRYPTED_PRIVATE_KEY = "newEncryptedPrivateKey";

	private final DRAVANIXUser user;
	/**
	 * Both stay null with the one-argument constructor, so that form sends the user alone.
	 */
	private String oldPassword;
	private String newEncryptedPrivateKey;
	
	public UserPutApiCall(final DRAVANIXUser user)
	{
		super(IHttpMethodPUT.class);

		this.user = user;
	}

	public UserPutApiCall(final DRAVANIXUser user, final String oldPassword, final String newEncrytpedPrivateKey)
	{
		this(user);
		
		this.oldPassword             = oldPassword;
		this.newEncryptedPrivateKey  = newEncrytpedPrivateKey;
	}
	
	@Override
	public RestApiVersion[] getSupportedRESTAPIVersions()
	{
		return new RestApiVersion[] {RestApiVersion.V2};
	}

	@Override
	public String getApiCall()
	{
		return getRestUrlUtil().replaceVersionNumber(RestUrlUtil.URL_USER, RestApiVersion.V2);
	}

	@Override
	public void processRequest(IHttpMethodPUT httpMethod) throws Exception
	{
		super.processRequest(httpMethod);

		UserRESTWrapper userWrapper = new UserRESTWrapper();

		userWrapper.setUser(user);
		
		// A null value adds no meta entry; for example an old password with a null key yields a
		// single entry under oldPassword.
		if (this.oldPassword != null)
		{
			userWrapper.addMeta(META_OLD_PASSWORD, oldPassword);
		}
		
		if (this.newEncryptedPrivateKey != null)
		{
			userWrapper.addMeta(META_NEW_ENCRYPTED_PRIVATE_KEY, newEncryptedPrivateKey);
		}

		httpMethod.setBodyContent(getJsonParser().writeValueAsString(userWrapper), "application/json", "UTF-8");
	}

	/**
	 * Only the user from the reply wrapper is returned.
	 */
	@Override
	protected DRAVANIXUser response(IHttpMethodPUT httpMethod) throws Exception
	{
		String body = httpMethod.getResponseBodyAsString();

		return getJsonParser().readValue(body, UserRESTWrapper.class).getUser();
	}
}
