package com.dravanix.client.rest.call;

import com.dravanix.dto.rest.PublicKeyREST;
import com.dravanix.model.rest.DRAVANIXPublicKey;
import com.dravanix.service.http.IHttpMethodGET;

/**
 * Base for public key retrieve related API call.
 */
public abstract class BasePublicKeyApiCall extends AbstractRestApiCall<IHttpMethodGET, DRAVANIXPublicKey, PublicKeyREST>
{
    /**
     * Instantiation of base public key call.
     */
    public BasePublicKeyApiCall()
    {
        // Fixes GET for every public key call. Subclasses supply the path, the versions and the
        // parsing into PublicKeyREST.
        super( IHttpMethodGET.class );
    }
}
