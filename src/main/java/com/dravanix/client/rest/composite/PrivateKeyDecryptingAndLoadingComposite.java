/*
 * Downloads the user's encrypted private key from the server and decrypts it into PEM text, either
 * from a password and salt or from an already derived key, depending on which constructor was
 * used.
 */
package com.dravanix.client.rest.composite;

import com.dravanix.client.event.IClientEventPublisher;
import com.dravanix.client.rest.call.KeyPrivateGetApiCall;
import com.dravanix.client.rest.composite.internal.IRestApiComposite;
import com.dravanix.client.rest.executor.IRestApiExecutor;
import com.dravanix.util.SecuPassUtil;

import java.security.Key;

public class PrivateKeyDecryptingAndLoadingComposite implements IRestApiComposite<String> {

	private final String secuPassKey;
	private final String salt;
	private final Key secuPassKeyHash;

	/**
	 * Password-and-salt mode; the derived key stays null, so execute takes the second branch.
	 */
	public PrivateKeyDecryptingAndLoadingComposite(String secuPassKey, String salt) {
		this.secuPassKey = secuPassKey;
		this.salt = salt;
		this.secuPassKeyHash = null;
	}

	/**
	 * Derived-key mode; password and salt are null and are never read.
	 */
	public PrivateKeyDecryptingAndLoadingComposite(Key secuPassKeyHash) {
		this.secuPassKey = null;
		this.salt = null;
		this.secuPassKeyHash = secuPassKeyHash;
	}

	@Override
	public String execute(IRestApiExecutor executor, IClientEventPublisher eventPublisher) throws Exception {
		String encPrivKey = executor.executeApiCallSynchronous(new KeyPrivateGetApiCall()).getEncryptedPrivateKey();
		// The derived key takes precedence, because a non-null secuPassKeyHash selects the first
		// branch whatever the other fields hold.
		return (this.secuPassKeyHash != null) ? SecuPassUtil.decryptPrivateKeyWithSecuPassAndConvertToPEMFormat(encPrivKey, this.secuPassKeyHash)
				: SecuPassUtil.decryptPrivateKeyWithSecuPassAndConvertToPEMFormat(encPrivKey, this.secuPassKey, this.salt);
	}

}
