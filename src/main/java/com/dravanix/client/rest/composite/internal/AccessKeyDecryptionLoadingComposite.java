/*
 * Fetches the encrypted access key stored for one accessible item by uuid and decrypts it locally
 * with the caller's PEM private key. The publisher argument is not used.
 */
package com.dravanix.client.rest.composite.internal;

import com.dravanix.client.event.IClientEventPublisher;
import com.dravanix.client.rest.call.KeyAccessGetApiCall;
import com.dravanix.client.rest.executor.IRestApiExecutor;
import com.dravanix.util.CryptoUtil;

import java.security.Key;

public class AccessKeyDecryptionLoadingComposite implements IRestApiComposite<Key> {
	
	private final String accessibleUuid;
	private final String pemFormattedPrivateKey;

	public AccessKeyDecryptionLoadingComposite(String accessibleUuid, String pemFormattedPrivateKey) {
		this.accessibleUuid = accessibleUuid;
		this.pemFormattedPrivateKey = pemFormattedPrivateKey;
	}

	@Override
	public Key execute(IRestApiExecutor executor, IClientEventPublisher publisher) throws Exception {
		KeyAccessGetApiCall keyGetApiCall = new KeyAccessGetApiCall(accessibleUuid);
		String encryptedAccessKey = executor.executeApiCallSynchronous(keyGetApiCall).getAccessKey();
		
		CryptoUtil cryptoUtil = CryptoUtil.getInstance();
		// Decryption happens on the client; the server call is built from the uuid alone and never
		// receives the private key.
		Key accessKey = cryptoUtil.decryptAccessKey(encryptedAccessKey, pemFormattedPrivateKey);
		return accessKey;
	}
}
