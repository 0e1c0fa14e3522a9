package com.dravanix.client.rest.exception;

import com.dravanix.exception.IMetadataHoldingException;
import com.dravanix.model.rest.DRAVANIXError;

import java.util.Map;

/**
 * Thrown when the server answered with an error. The parsed error travels inside; its error
 * string is the class name of the server-side exception.
 */
public class DRAVANIXErrorException extends Exception implements IMetadataHoldingException {

	private static final long serialVersionUID = 3482917264390185427L;

	private final DRAVANIXError internalError;

	public DRAVANIXErrorException(DRAVANIXError internalError) {
		super(internalError == null ? null : internalError.getError() + ": " + internalError.getMessage());
		this.internalError = internalError;
	}

	public DRAVANIXError getInternalError() {
		return internalError;
	}

	/**
	 * @return the class name of the server-side exception.
	 */
	public String getError() {
		return internalError.getError();
	}

	@Override
	public Map<String, String> getMetadata() {
		return internalError.getMetadata();
	}

}
