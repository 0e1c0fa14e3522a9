/*
 * Exposes a response's public key payload together with the inherited error accessor.
 */
package com.dravanix.model.rest.wrapper;

import com.dravanix.model.rest.DRAVANIXPublicKey;

public interface DRAVANIXPublicKeyWrapper extends DRAVANIXErrorWrapper{
	
	DRAVANIXPublicKey getPublicKey();

}
