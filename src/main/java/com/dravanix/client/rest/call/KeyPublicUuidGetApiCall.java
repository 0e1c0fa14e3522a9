/*
 * Fetches the public key of the user with a given UUID by GET and returns it unwrapped from a
 * PublicKeyRESTWrapper.
 */
package com.dravanix.client.rest.call;

import com.dravanix.dto.rest.wrapper.PublicKeyRESTWrapper;
import com.dravanix.model.rest.DRAVANIXPublicKey;
import com.dravanix.service.http.IHttpMethodGET;

public class KeyPublicUuidGetApiCall extends BasePublicKeyApiCall {

    private String userUuid;

    public KeyPublicUuidGetApiCall(String userUuid) {
        this.userUuid = userUuid;
    }

    @Override
    public String getApiCall() {
        // Unlike the email variant, the UUID is inserted without escaping, so it must hold only
        // characters valid in a path segment; a null UUID throws NullPointerException from
        // String.replace.
        return this.getRestUrlUtil().replaceVersionNumber("/api/{VERSION}/key/public/uuid/{UUID}")
                .replace("{UUID}", userUuid);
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
