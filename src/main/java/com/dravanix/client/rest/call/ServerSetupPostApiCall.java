/*
 * Posts a server setup to the wizard endpoint, always under API version V2. The setup given to the
 * constructor is held unchanged, wrapped in a ServerSetupRESTWrapper inside processRequest and
 * written as a UTF-8 JSON body, while the reply body is never parsed.
 */
package com.dravanix.client.rest.call;

import com.dravanix.dto.rest.ServerSetupREST;
import com.dravanix.dto.rest.wrapper.ServerSetupRESTWrapper;
import com.dravanix.model.rest.DRAVANIXServerSetup;
import com.dravanix.service.http.IHttpMethodPOST;

public class ServerSetupPostApiCall extends AbstractRestApiCall<IHttpMethodPOST, DRAVANIXServerSetup, ServerSetupREST>
{
	private final DRAVANIXServerSetup serverSetup;

	public ServerSetupPostApiCall(final DRAVANIXServerSetup serverSetup)
	{
		super(IHttpMethodPOST.class);

		this.serverSetup = serverSetup;
	}

	@Override
	public RestApiVersion[] getSupportedRESTAPIVersions()
	{
		return new RestApiVersion[] {RestApiVersion.V2};
	}

	/**
	 * The version is fixed to V2 instead of the server's highest reported version, matching the
	 * single entry that getSupportedRESTAPIVersions returns.
	 */
	@Override
	public String getApiCall()
	{
		return getRestUrlUtil().replaceVersionNumber(RestUrlUtil.URL_WIZARD, RestApiVersion.V2);
	}

	@Override
	protected void processRequest(IHttpMethodPOST httpMethod) throws Exception
	{
		super.processRequest(httpMethod);
		
		ServerSetupRESTWrapper serverSetupWrapper = new ServerSetupRESTWrapper();

		serverSetupWrapper.setServerSetup(serverSetup);
		
		httpMethod.setBodyContent(getJsonParser().writeValueAsString(serverSetupWrapper), "application/json", "UTF-8");
	}

	@Override
	protected DRAVANIXServerSetup response(IHttpMethodPOST httpMethod) throws Exception
	{
		return null;
	}
}
