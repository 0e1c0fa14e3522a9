/*
 * Turns a caught exception into an error body for a REST reply. It keeps the request URI, the
 * exception's class name, a generic message tied to the error UUID, the cause's class name, and
 * any key-value metadata the exceptions carry.
 */
package com.dravanix.dto.rest;

import com.dravanix.exception.IMetadataHoldingException;
import com.dravanix.model.rest.DRAVANIXError;

import java.util.Map;

public class ErrorREST extends ObjectREST implements DRAVANIXError {

	private static final int	MAXIMUM_ERROR_OUTPUT_LENGTH	= 100;

	private static final long	serialVersionUID			= 4126456244396385639L;

	private String				requestUri;
	private String				error;
	private String				message;
	private String				cause;
	private Map<String, String>	metadata;

	public ErrorREST() {}
	/**
	 * When the exception is null, only the UUID and the request URI are set, and every other field
	 * stays null.
	 */
	public ErrorREST(String uuid, String requestUri, Exception e) {
		super(uuid);
		this.requestUri = requestUri;
		if(e != null) {
			error = e.getClass().getName();
			message = "An error occured " + uuid;
			// A message longer than 100 characters is cut to its first 100 characters plus "...",
			// giving 103 characters in all.
			if(message != null &&
					message.length() > MAXIMUM_ERROR_OUTPUT_LENGTH) {
				message = message.substring(0, MAXIMUM_ERROR_OUTPUT_LENGTH) + "...";
			}
			Throwable cause = e.getCause();
			if(cause != null) {
				this.cause = cause.getClass().getName();
				if(cause instanceof IMetadataHoldingException) {
					metadata = ((IMetadataHoldingException) cause).getMetadata();
				}
			}
			// This check runs after the cause is checked, so when both the exception and its cause
			// hold metadata, the exception's own map wins.
			if(e instanceof IMetadataHoldingException) {
				metadata = ((IMetadataHoldingException) e).getMetadata();
			}
		}
	}

	@Override
	public String getRequestUri() {
		return requestUri;
	}

	@Override
	public String getError() {
		return error;
	}

	@Override
	public String getMessage() {
		return message;
	}

	@Override
	public String getCause() {
		return cause;
	}

	@Override
	public Map<String, String> getMetadata() {
		return metadata;
	}

}
