package com.dravanix.security;

/**
 * Declares no methods, so a caller must cast to read any values.
 */
public interface ICredentials {
	//marker interface
}
