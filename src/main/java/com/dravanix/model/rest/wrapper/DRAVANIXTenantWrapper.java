/*
 * Exposes a response's single tenant together with the inherited error accessor.
 */
package com.dravanix.model.rest.wrapper;

import com.dravanix.model.rest.DRAVANIXTenant;

public interface DRAVANIXTenantWrapper extends DRAVANIXErrorWrapper{
	DRAVANIXTenant getTenant();
}
