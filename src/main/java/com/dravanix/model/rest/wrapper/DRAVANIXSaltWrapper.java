/*
 * Exposes a response's salt payload together with the inherited error accessor.
 */
package com.dravanix.model.rest.wrapper;

import com.dravanix.model.rest.DRAVANIXSalt;

public interface DRAVANIXSaltWrapper extends DRAVANIXErrorWrapper{
	DRAVANIXSalt getSalt();
}
