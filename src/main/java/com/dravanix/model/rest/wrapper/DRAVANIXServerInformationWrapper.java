/*
 * Exposes a response's server information payload together with the inherited error accessor.
 */
package com.dravanix.model.rest.wrapper;

import com.dravanix.model.rest.DRAVANIXServerInformation;

public interface DRAVANIXServerInformationWrapper extends DRAVANIXErrorWrapper {

	DRAVANIXServerInformation getServerInformation();

}
