/*
 * Copies one server-side file into another folder and grants access to the copy. It first recovers
 * the source file's access key with the caller's private key, then asks the server to copy the
 * file. It then registers that same key for the copy's uuid, first for the sender and then for the
 * recipients. Because the key is loaded before copying, a failure to decrypt leaves no copy on the
 * server.
 */
package com.dravanix.client.rest.composite.internal;

import com.dravanix.client.event.IClientEventPublisher;
import com.dravanix.client.rest.call.FileCopyPostApiCall;
import com.dravanix.client.rest.executor.IRestApiExecutor;
import com.dravanix.model.rest.DRAVANIXFile;

import java.security.Key;
import java.util.List;

public class FileCopyComposite implements IRestApiComposite<DRAVANIXFile> {

	private final String sourceFileUuid;
	private final String targetFolderUuid;
	private final List<String> grantAccessToEMailAdresses;
	private final String senderEMail;
	private String pemFormatedPrivateKey;

	public FileCopyComposite(String sourceFileUuid, String targetFolderUuid, String senderEMail, List<String> grantAccessToEMailAdresses,
			String pemFormatedPrivateKey) {
		this.sourceFileUuid = sourceFileUuid;
		this.targetFolderUuid = targetFolderUuid;
		this.grantAccessToEMailAdresses = grantAccessToEMailAdresses;
		this.senderEMail = senderEMail;
		this.pemFormatedPrivateKey = pemFormatedPrivateKey;
	}

	@Override
	public DRAVANIXFile execute(IRestApiExecutor executor, IClientEventPublisher publisher) throws Exception {
		AccessKeyDecryptionLoadingComposite accessKeyLoadingComposite = new AccessKeyDecryptionLoadingComposite(sourceFileUuid, pemFormatedPrivateKey);
		Key accessKey = executor.executeCompositeSynchronous(accessKeyLoadingComposite);
		FileCopyPostApiCall fileCopyPostApiCall = new FileCopyPostApiCall(sourceFileUuid, targetFolderUuid);
		DRAVANIXFile newFile = executor.executeApiCallSynchronous(fileCopyPostApiCall);
		String uuid = newFile.getUuid();
		// The copy reuses the source's access key rather than a new one, so the sender needs a
		// registration for the new uuid to read it.
		grantSenderAccess(executor, uuid, accessKey);
		grantRecipientAccess(uuid, accessKey, executor);

		return newFile;
	}

	private void grantSenderAccess(IRestApiExecutor executor, String accessibleUuid, Key accessKey) throws Exception {
		AccessKeyForUserEmailCreationComposite fileAtEmailRegistrationComposite = new AccessKeyForUserEmailCreationComposite(accessibleUuid, senderEMail,
				accessKey);
		executor.executeCompositeSynchronous(fileAtEmailRegistrationComposite);
	}

	protected void grantRecipientAccess(String accessibleUuid, Key accessKey, IRestApiExecutor executor) throws Exception {
		// Null means no recipients; an empty list also grants nothing but still runs the inner
		// composite.
		if (grantAccessToEMailAdresses != null) {
			AccessKeyForAllEmailAddressesCreationComposite fileAtEmailRegistrationComposite = new AccessKeyForAllEmailAddressesCreationComposite(accessKey,
					accessibleUuid, grantAccessToEMailAdresses);
			executor.executeCompositeSynchronous(fileAtEmailRegistrationComposite);
		}
	}
}
