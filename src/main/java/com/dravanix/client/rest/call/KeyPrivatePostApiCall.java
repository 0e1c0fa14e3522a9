/*
 * Sends an encrypted private key to the server by POST and returns the private key parsed from the
 * reply. processRequest lets the base class prepare the method first. It then puts the key string
 * into a PrivateKeyREST inside a PrivateKeyRESTWrapper and writes that as a JSON body. response
 * reads the reply into the same wrapper type and unwraps it.
 */
package com.dravanix.client.rest.call;

import com.dravanix.dto.rest.PrivateKeyREST;
import com.dravanix.dto.rest.wrapper.PrivateKeyRESTWrapper;
import com.dravanix.model.rest.DRAVANIXPrivateKey;
import com.dravanix.service.http.IHttpMethodPOST;

public class KeyPrivatePostApiCall extends AbstractRestApiCall<IHttpMethodPOST, DRAVANIXPrivateKey, PrivateKeyREST> {

    private final String encryptedPrivateKey;

    public KeyPrivatePostApiCall(String encryptedPrivateKey) {
        super(IHttpMethodPOST.class);
        this.encryptedPrivateKey = encryptedPrivateKey;
    }

    @Override
    public RestApiVersion[] getSupportedRESTAPIVersions() {
        return new RestApiVersion[]{RestApiVersion.V2};
    }

    @Override
    public String getApiCall() {
        // V2 is passed explicitly here, matching the only version that getSupportedRESTAPIVersions
        // lists.
        return this.getRestUrlUtil().replaceVersionNumber("/api/{VERSION}/key/private", RestApiVersion.V2);
    }

    @Override
    public void processRequest(IHttpMethodPOST method) throws Exception {
        // The base class's preparation of the method runs before the JSON body is attached.
        super.processRequest(method);
        PrivateKeyRESTWrapper privateKeyRESTWrapper = new PrivateKeyRESTWrapper();
        PrivateKeyREST privateKeyREST = new PrivateKeyREST();
        privateKeyREST.setEncryptedPrivateKey(encryptedPrivateKey);
        privateKeyRESTWrapper.setPrivateKey(privateKeyREST);
        method.setBodyContent(this.getJsonParser().writeValueAsString(privateKeyRESTWrapper),
                RestApiConstants.JSON_CONTENT_TYPE, RestApiConstants.JSON_ENCODING);
    }

    @Override
    protected DRAVANIXPrivateKey response(IHttpMethodPOST method) throws Exception {
        String responseBodyAsString = method.getResponseBodyAsString();
        PrivateKeyRESTWrapper wrapper = this.getJsonParser().readValue(responseBodyAsString, PrivateKeyRESTWrapper.class);
        return wrapper.getPrivateKey();
    }

}
