/*
 * Grants one user access to an item. A subclass supplies the API call that finds the user's public
 * key, and execute runs it. registerEncryptedAccessKeyAtServer then encrypts the access key with
 * that public key and posts it with the key hash, the user uuid and the item uuid. The server's
 * access descriptor is returned. execute declares no checked exception and ignores the publisher.
 */
package com.dravanix.client.rest.composite.internal;

import com.dravanix.client.event.IClientEventPublisher;
import com.dravanix.client.rest.call.BasePublicKeyApiCall;
import com.dravanix.client.rest.call.KeyAccessUserPostApiCall;
import com.dravanix.client.rest.executor.IRestApiExecutor;
import com.dravanix.model.rest.DRAVANIXAccessDescriptor;
import com.dravanix.model.rest.DRAVANIXPublicKey;
import com.dravanix.util.CryptoUtil;

import java.security.Key;

public abstract class BaseAccessKeyCreationComposite implements IRestApiComposite<DRAVANIXAccessDescriptor> {

	private final String accessibleUuid;
	private final Key accessKey;

	public BaseAccessKeyCreationComposite(String accessibleUuid, Key accessKey) {
		this.accessibleUuid = accessibleUuid;
		this.accessKey = accessKey;
	}

	@Override
	public DRAVANIXAccessDescriptor execute(IRestApiExecutor executor, IClientEventPublisher publisher) {
		BasePublicKeyApiCall basePublicKeyApiCall = createFindPublicKeyApiCall();
		DRAVANIXPublicKey pubKey = executor.executeApiCallSynchronous(basePublicKeyApiCall);
		return registerEncryptedAccessKeyAtServer(pubKey, executor);
	}

	protected abstract BasePublicKeyApiCall createFindPublicKeyApiCall();

	protected DRAVANIXAccessDescriptor registerEncryptedAccessKeyAtServer(DRAVANIXPublicKey pubKey, IRestApiExecutor executor) {
		String publicKey = pubKey.getPublicKey();
		// The access key is sent only in this form, encrypted for the recipient's public key.
		String encryptedAccessKey = CryptoUtil.getInstance().encryptAccessKey(accessKey, publicKey);
		// The hash and user uuid come from the same looked-up key, so the registration refers to
		// the key that encrypted the access key.
		String publicKeyHash = pubKey.getPublicKeyHash();
		String userUuid = pubKey.getUserUuid();
		KeyAccessUserPostApiCall keyAccessUserPostApiCall = new KeyAccessUserPostApiCall(userUuid, encryptedAccessKey, publicKeyHash, accessibleUuid);
		return executor.executeApiCallSynchronous(keyAccessUserPostApiCall);
	}
}
