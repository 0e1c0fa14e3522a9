package com.dravanix.dto.rest.wrapper;

import com.dravanix.dto.rest.PublicKeyREST;
import com.dravanix.model.rest.DRAVANIXPublicKey;
import com.dravanix.model.rest.wrapper.DRAVANIXPublicKeyWrapper;

public class PublicKeyRESTWrapper  extends ErrorRESTWrapper implements
        DRAVANIXPublicKeyWrapper {
    private DRAVANIXPublicKey  publicKey;
    
    @Override
    public DRAVANIXPublicKey getPublicKey() {
        return publicKey;
    }

    

    /**
     * Accepts only PublicKeyREST; getPublicKey returns it through the DRAVANIXPublicKey interface,
     * null until set.
     */
    public void setPublicKey(PublicKeyREST publicKey) {
        this.publicKey = publicKey;
    }
}
