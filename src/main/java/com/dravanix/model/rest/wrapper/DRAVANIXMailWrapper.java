/*
 * Exposes a response's mail payload together with the inherited error accessor.
 */
package com.dravanix.model.rest.wrapper;

import com.dravanix.model.rest.DRAVANIXMail;

public interface DRAVANIXMailWrapper extends DRAVANIXErrorWrapper{

	DRAVANIXMail getMail();
}
