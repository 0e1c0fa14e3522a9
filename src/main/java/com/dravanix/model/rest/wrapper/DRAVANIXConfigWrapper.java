/*
 * Exposes a response's config profile together with the inherited error accessor.
 */
package com.dravanix.model.rest.wrapper;

import com.dravanix.model.rest.DRAVANIXConfigProfile;

public interface DRAVANIXConfigWrapper extends DRAVANIXErrorWrapper {

	DRAVANIXConfigProfile getConfig();
}
