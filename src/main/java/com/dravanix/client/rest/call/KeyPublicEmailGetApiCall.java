/*
 * Fetches the public key registered for one email address by GET. The address is inserted into the
 * path, and response reads the reply into a PublicKeyRESTWrapper and returns its key. No method
 * class is passed to a super constructor here, so that setup rests with BasePublicKeyApiCall.
 */
package com.dravanix.client.rest.call;

import com.dravanix.dto.rest.wrapper.PublicKeyRESTWrapper;
import com.dravanix.model.rest.DRAVANIXPublicKey;
import com.dravanix.service.http.IHttpMethodGET;
import com.dravanix.util.StringUtil;

public class KeyPublicEmailGetApiCall extends BasePublicKeyApiCall {

    /**
     * Set only by the constructor and read each time getApiCall builds the path.
     */
    private String userEmail;

    public KeyPublicEmailGetApiCall(String userEmail) {
        this.userEmail = userEmail;
    }

    @Override
    public String getApiCall() {
        // The email is URL encoded before it replaces {EMAIL}, so it stays one path segment. A
        // null email throws NullPointerException from String.replace.
        return this.getRestUrlUtil().replaceVersionNumber("/api/{VERSION}/key/public/email/{EMAIL}")
                .replace("{EMAIL}", StringUtil.escapeCharactersInRequestParameter(userEmail));
    }


    @Override
    protected DRAVANIXPublicKey response(IHttpMethodGET method) throws Exception {
        String responseBodyAsString = method.getResponseBodyAsString();
        PublicKeyRESTWrapper wrapper = this.getJsonParser().readValue(responseBodyAsString, PublicKeyRESTWrapper.class);
        return wrapper.getPublicKey();
    }

    @Override
    public RestApiVersion[] getSupportedRESTAPIVersions() {
        return new RestApiVersion[]{RestApiVersion.V2};
    }

}
