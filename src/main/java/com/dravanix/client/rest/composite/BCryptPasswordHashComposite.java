/*
 * Fetches the salt stored on the server for an email address, bcrypt-hashes the password with that
 * salt, and returns only the hash part, without the cost and salt prefix.
 */
package com.dravanix.client.rest.composite;

import com.dravanix.client.event.IClientEventPublisher;
import com.dravanix.client.rest.call.UserSaltEmailGetApiCall;
import com.dravanix.client.rest.composite.internal.IRestApiComposite;
import com.dravanix.client.rest.executor.IRestApiExecutor;
import com.dravanix.util.HashUtil;

public class BCryptPasswordHashComposite implements IRestApiComposite<String> {

	private final String email;
	private final String password;

	public BCryptPasswordHashComposite(String email, String password) {
		this.email = email;
		this.password = password;
	}

	@Override
	public String execute(IRestApiExecutor executor, IClientEventPublisher eventPublisher) throws Exception {
		// The salt request must finish first because its result is the input to the hash; the same
		// password and salt give the same returned value.
		String salt = executor.executeApiCallSynchronous(new UserSaltEmailGetApiCall(this.email));
		String bcryptHash = HashUtil.createBCryptHash(this.password, salt);
		return HashUtil.extractActualHashValueFromBCryptHash(bcryptHash);
	}

}
