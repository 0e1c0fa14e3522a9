/*
 * Sends a DELETE to the storage endpoint's older path carrying a minimum age, and ignores the
 * reply.
 */
package com.dravanix.client.rest.call;

import com.dravanix.service.http.IHttpMethodDELETE;

public class UserStorageOlderDeleteApiCall extends AbstractRestApiCall<IHttpMethodDELETE, Void, Void>
{
	private final long minAge;
	
	public UserStorageOlderDeleteApiCall(final long minAge)
	{
		super(IHttpMethodDELETE.class);
		
		this.minAge = minAge;
	}

	@Override
	public RestApiVersion[] getSupportedRESTAPIVersions()
	{
		return new RestApiVersion[] {RestApiVersion.V2};
	}

	/**
	 * The version is filled in first, then minAge as its decimal text; for example minAge 30 ends
	 * the path in /user/storage/older/30.
	 */
	@Override
	public String getApiCall()
	{
		return getRestUrlUtil().replaceVersionNumber(RestUrlUtil.URL_USER_STORAGE_OLDER).replace(RestUrlUtil.VAR_MIN_AGE, String.valueOf(minAge));
	}

	@Override
	protected Void response(IHttpMethodDELETE httpMethod) throws Exception
	{
		return null;
	}
}
