package com.dravanix.dto.rest.wrapper;

import com.dravanix.dto.rest.PrivateKeyREST;
import com.dravanix.model.rest.DRAVANIXPrivateKey;
import com.dravanix.model.rest.wrapper.DRAVANIXPrivateKeyWrapper;

public class PrivateKeyRESTWrapper  extends ErrorRESTWrapper implements
DRAVANIXPrivateKeyWrapper {
    private DRAVANIXPrivateKey  privateKey;

    @Override
    public DRAVANIXPrivateKey getPrivateKey() {
        return privateKey;
    }

    

    /**
     * Accepts only PrivateKeyREST; getPrivateKey returns it through the DRAVANIXPrivateKey interface,
     * null until set.
     */
    public void setPrivateKey(PrivateKeyREST privateKey) {
        this.privateKey = privateKey;
    }

}
