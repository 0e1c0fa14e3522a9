/*
 * Exposes a response's server setup plus the inherited error accessor; Jackson deserializes this
 * interface by building a ServerSetupRESTWrapper.
 */
package com.dravanix.model.rest.wrapper;

import com.dravanix.dto.rest.wrapper.ServerSetupRESTWrapper;
import com.dravanix.model.rest.DRAVANIXServerSetup;

import org.codehaus.jackson.map.annotate.JsonDeserialize;

@JsonDeserialize(as=ServerSetupRESTWrapper.class)
public interface DRAVANIXServerSetupWrapper extends DRAVANIXErrorWrapper{
	DRAVANIXServerSetup getServerSetup();
}
