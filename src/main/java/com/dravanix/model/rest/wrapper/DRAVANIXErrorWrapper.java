package com.dravanix.model.rest.wrapper;

import com.dravanix.model.rest.DRAVANIXError;

/**
 * Base of every response wrapper here except DRAVANIXMetaWrapper.
 */
public interface DRAVANIXErrorWrapper {
	
	/**
	 * Returns the API error object which was delivered with the server response. Returns null if the server request was
	 * successful.
	 * 
	 * @return DTO Error
	 */
	DRAVANIXError getError();
}
