/*
 * Carries a TenantREST with the inherited error; the tenant comes from the constructor or
 * setTenant, and getTenant returns the concrete type.
 */
package com.dravanix.dto.rest.wrapper;

import com.dravanix.dto.rest.TenantREST;
import com.dravanix.model.rest.wrapper.DRAVANIXTenantWrapper;

public class TenantRESTWrapper extends ErrorRESTWrapper implements DRAVANIXTenantWrapper {
    private TenantREST tenant;

    /**
     * Leaves tenant null until setTenant is called.
     */
    public TenantRESTWrapper() {
    }

    public TenantRESTWrapper(TenantREST tenant) {
        this.tenant = tenant;
    }

    public void setTenant(TenantREST tenant) {
        this.tenant = tenant;
    }

    @Override
    public TenantREST getTenant() {
        return tenant;
    }
}
