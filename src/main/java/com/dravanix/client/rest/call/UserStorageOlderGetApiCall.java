/*
 * Reads storage information from the storage endpoint's older path for a given minimum age with a
 * GET, and returns the storage object from the reply.
 */
package com.dravanix.client.rest.call;

import com.dravanix.dto.rest.StorageInfoREST;
import com.dravanix.dto.rest.wrapper.StorageInfoRESTWrapper;
import com.dravanix.model.rest.DRAVANIXStorageInfo;
import com.dravanix.service.http.IHttpMethodGET;

public class UserStorageOlderGetApiCall extends AbstractRestApiCall<IHttpMethodGET, DRAVANIXStorageInfo, StorageInfoREST>
{
	private final long minAge;
	
	public UserStorageOlderGetApiCall(final long minAge)
	{
		super(IHttpMethodGET.class);
		
		this.minAge = minAge;
	}

	@Override
	public RestApiVersion[] getSupportedRESTAPIVersions()
	{
		return new RestApiVersion[] {RestApiVersion.V2};
	}

	/**
	 * minAge is inserted as String.valueOf's decimal text, so a negative value such as -5 yields a
	 * path ending in /older/-5; no range check is made here.
	 */
	@Override
	public String getApiCall()
	{
		return getRestUrlUtil().replaceVersionNumber(RestUrlUtil.URL_USER_STORAGE_OLDER).replace(RestUrlUtil.VAR_MIN_AGE, String.valueOf(minAge));
	}

	@Override
	protected DRAVANIXStorageInfo response(IHttpMethodGET httpMethod) throws Exception
	{
		String body = httpMethod.getResponseBodyAsString();

		return getJsonParser().readValue(body, StorageInfoRESTWrapper.class).getStorage();
	}
}
