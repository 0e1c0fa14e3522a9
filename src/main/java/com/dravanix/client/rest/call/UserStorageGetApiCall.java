/*
 * Reads the user's storage information with a GET to the storage endpoint, under the highest API
 * version the server reported.
 */
package com.dravanix.client.rest.call;

import com.dravanix.dto.rest.StorageInfoREST;
import com.dravanix.dto.rest.wrapper.StorageInfoRESTWrapper;
import com.dravanix.model.rest.DRAVANIXStorageInfo;
import com.dravanix.service.http.IHttpMethodGET;

public class UserStorageGetApiCall extends AbstractRestApiCall<IHttpMethodGET, DRAVANIXStorageInfo, StorageInfoREST>
{
	public UserStorageGetApiCall()
	{
		super(IHttpMethodGET.class);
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
	 * The JSON reply is parsed into a StorageInfoRESTWrapper, and only its storage entry is
	 * returned to the caller.
	 */
	@Override
	protected DRAVANIXStorageInfo response(IHttpMethodGET httpMethod) throws Exception
	{
		String body = httpMethod.getResponseBodyAsString();

		return getJsonParser().readValue(body, StorageInfoRESTWrapper.class).getStorage();
	}
}
