/*
 * Exposes a response's private key payload together with the inherited error accessor.
 */
package com.dravanix.model.rest.wrapper;

import com.dravanix.model.rest.DRAVANIXPrivateKey;

public interface DRAVANIXPrivateKeyWrapper extends DRAVANIXErrorWrapper{

	DRAVANIXPrivateKey getPrivateKey();
}
