/*
 * Exposes a response's access descriptor together with the inherited error accessor.
 */
package com.dravanix.model.rest.wrapper;

import com.dravanix.model.rest.DRAVANIXAccessDescriptor;

public interface DRAVANIXAccessDescriptorWrapper extends DRAVANIXErrorWrapper{

	DRAVANIXAccessDescriptor getAccessDescriptor();
}
