/*
 * Exposes a response's list of tenants together with the inherited error accessor.
 */
package com.dravanix.model.rest.wrapper;

import com.dravanix.model.rest.DRAVANIXTenant;

import java.util.List;

public interface DRAVANIXTenantListWrapper extends DRAVANIXErrorWrapper{
	List<DRAVANIXTenant> getTenants();
}
