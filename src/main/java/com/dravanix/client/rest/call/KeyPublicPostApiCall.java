/*
 * Uploads a public key together with its hash by POST and returns the key parsed from the reply.
 * Both strings are copied into a PublicKeyREST and wrapped in a PublicKeyRESTWrapper. That wrapper
 * is serialized as a UTF-8 JSON body after the base class prepares the method. The reply is parsed
 * back into the same wrapper type.
 */
package com.dravanix.client.rest.call;

import com.dravanix.dto.rest.PublicKeyREST;
import com.dravanix.dto.rest.wrapper.PublicKeyRESTWrapper;
import com.dravanix.model.rest.DRAVANIXPublicKey;
import com.dravanix.service.http.IHttpMethodPOST;

public class KeyPublicPostApiCall extends AbstractRestApiCall<IHttpMethodPOST, DRAVANIXPublicKey, PublicKeyREST> {

    private final String publicKey;
    private final String publicKeyHash;


    public KeyPublicPostApiCall(String publicKey, String publicKeyHash) {
        super(IHttpMethodPOST.class);
        this.publicKey = publicKey;
        this.publicKeyHash = publicKeyHash;
    }

    @Override
    public RestApiVersion[] getSupportedRESTAPIVersions() {
        return new RestApiVersion[]{RestApiVersion.V2};
    }

    @Override
    public String getApiCall() {
        // This is the same path that KeyPublicGetApiCall reads; the POST method class given in the
        // constructor is what tells them apart.
        return this.getRestUrlUtil().replaceVersionNumber("/api/{VERSION}/key/public", RestApiVersion.V2);
    }

    @Override
    public void processRequest(IHttpMethodPOST method) throws Exception {
        super.processRequest(method);
        PublicKeyRESTWrapper publicKeyRESTWrapper = new PublicKeyRESTWrapper();
        PublicKeyREST publicKeyREST = new PublicKeyREST();
        publicKeyREST.setPublicKey(publicKey);
        // The hash is sent exactly as given; nothing here compares it with publicKey.
        publicKeyREST.setPublicKeyHash(publicKeyHash);
        publicKeyRESTWrapper.setPublicKey(publicKeyREST);
        method.setBodyContent(this.getJsonParser().writeValueAsString(publicKeyRESTWrapper),
                RestApiConstants.JSON_CONTENT_TYPE, RestApiConstants.JSON_ENCODING);
    }

    @Override
    protected DRAVANIXPublicKey response(IHttpMethodPOST method) throws Exception {
        String responseBodyAsString = method.getResponseBodyAsString();
        PublicKeyRESTWrapper publicKeyRESTWrapper = this.getJsonParser().readValue(responseBodyAsString, PublicKeyRESTWrapper.class);
        return publicKeyRESTWrapper.getPublicKey();
    }

}
