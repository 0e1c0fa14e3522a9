/*
 * Exposes a response's file payload together with the inherited error accessor.
 */
package com.dravanix.model.rest.wrapper;

import com.dravanix.model.rest.DRAVANIXFile;

public interface DRAVANIXFileWrapper extends DRAVANIXErrorWrapper {
	
	DRAVANIXFile getFile();
}
