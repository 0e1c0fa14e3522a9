/*
 * Requests that a phone token be sent, with a POST that has no body. response ignores the reply
 * and always returns true, so a failure has to show up as an exception rather than as false.
 */
package com.dravanix.client.rest.call;

import com.dravanix.service.http.IHttpMethodPOST;

public class PhoneTokenSendApiCall extends AbstractRestApiCall<IHttpMethodPOST, Boolean, Boolean> {

    public PhoneTokenSendApiCall() {
        super(IHttpMethodPOST.class);
    }

    @Override
    public RestApiVersion[] getSupportedRESTAPIVersions() {
        return new RestApiVersion[]{RestApiVersion.V2};
    }

    @Override
    public String getApiCall() {
        return this.getRestUrlUtil().replaceVersionNumber("/api/{VERSION}/user/phone/token/send", RestApiVersion.V2);
    }

    @Override
    public void processRequest(IHttpMethodPOST method) throws Exception {
        super.processRequest(method);
        // no Body
    }

    @Override
    protected Boolean response(IHttpMethodPOST method) throws Exception {
        return true;
    }

}
