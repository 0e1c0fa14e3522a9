/*
 * Deletes the user's storage with a DELETE to the storage endpoint; the version in the path is the
 * server's highest reported one.
 */
package com.dravanix.client.rest.call;

import com.dravanix.service.http.IHttpMethodDELETE;

public class UserStorageDeleteApiCall extends AbstractRestApiCall<IHttpMethodDELETE, Void, Void>
{
	public UserStorageDeleteApiCall()
	{
		super(IHttpMethodDELETE.class);
	}

	@Override
	public RestApiVersion[] getSupportedRESTAPIVersions()
	{
		return new RestApiVersion[] {RestApiVersion.V2};
	}

	@Override
	public String getApiCall()
	{
		return getRestUrlUtil().replaceVersionNumber(RestUrlUtil.URL_USER_STORAGE);
	}

	/**
	 * The reply is ignored and null is returned.
	 */
	@Override
	protected Void response(IHttpMethodDELETE httpMethod) throws Exception
	{
		return null;
	}
}
