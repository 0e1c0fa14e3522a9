/*
 * Fetches a public key by GET from a path that carries no user identifier, and returns the key
 * unwrapped from a PublicKeyRESTWrapper.
 */
package com.dravanix.client.rest.call;

import com.dravanix.dto.rest.wrapper.PublicKeyRESTWrapper;
import com.dravanix.model.rest.DRAVANIXPublicKey;
import com.dravanix.service.http.IHttpMethodGET;

public class KeyPublicGetApiCall extends BasePublicKeyApiCall {


    public KeyPublicGetApiCall() {
    }

    @Override
    public String getApiCall() {
        // The one-argument form is used, so no version is fixed here, unlike the POST calls that
        // pass V2.
        return this.getRestUrlUtil().replaceVersionNumber("/api/{VERSION}/key/public");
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
