/*
 * Carries a tenant list with the inherited error.
 */
package com.dravanix.dto.rest.wrapper;

import com.dravanix.model.rest.DRAVANIXTenant;
import com.dravanix.model.rest.wrapper.DRAVANIXTenantListWrapper;

import java.util.List;

public class TenantListRESTWrapper extends ErrorRESTWrapper implements DRAVANIXTenantListWrapper {

    private List<DRAVANIXTenant> tenants;

    @Override
    public List<DRAVANIXTenant> getTenants() {
        return tenants;
    }

    
    /**
     * Keeps the given list as is, without copying, unlike the user and folder list wrappers; null
     * stays null.
     */
    public void setTenants(List<DRAVANIXTenant> tenants) {
        this.tenants = tenants;
    }
    
    
}
