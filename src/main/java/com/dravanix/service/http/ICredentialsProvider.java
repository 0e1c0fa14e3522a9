/*
 * Supplies an ICredentials object on request; that type declares no members.
 */
package com.dravanix.service.http;

import com.dravanix.security.ICredentials;

public interface ICredentialsProvider {

	ICredentials getCredentials();

}
