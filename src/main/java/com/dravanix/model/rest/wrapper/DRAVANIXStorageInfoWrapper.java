/*
 * Exposes a response's storage info together with the inherited error accessor.
 */
package com.dravanix.model.rest.wrapper;

import com.dravanix.model.rest.DRAVANIXStorageInfo;

public interface DRAVANIXStorageInfoWrapper extends DRAVANIXErrorWrapper{
	DRAVANIXStorageInfo getStorage();
}
