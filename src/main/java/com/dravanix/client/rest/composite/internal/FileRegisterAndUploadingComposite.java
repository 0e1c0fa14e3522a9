/*
 * Registers one local content item in a server folder and, if it has bytes, encrypts and uploads
 * it. After registration it generates a fresh 256-bit AES key and registers it for the sender's
 * email. It then uploads the content through FileUploadingComposite, using the accessible uuid
 * from the sender's descriptor. Finally it registers the key for every recipient against the file
 * uuid. Empty content skips key handling and only sends the commit. The registered file from the
 * first call is returned in both cases.
 */
package com.dravanix.client.rest.composite.internal;

import com.dravanix.client.event.ClientEventScope;
import com.dravanix.client.event.IClientEventPublisher;
import com.dravanix.client.event.impl.ScopedEventPublisherProxy;
import com.dravanix.client.rest.call.FileRegisterPostApiCall;
import com.dravanix.client.rest.call.FileUploadCommitPostApiCall;
import com.dravanix.client.rest.executor.IRestApiExecutor;
import com.dravanix.content.IContent;
import com.dravanix.model.rest.DRAVANIXAccessDescriptor;
import com.dravanix.model.rest.DRAVANIXFile;
import com.dravanix.util.CryptoUtil;

import java.io.File;
import java.util.List;

import javax.crypto.SecretKey;

public class FileRegisterAndUploadingComposite implements IRestApiComposite<DRAVANIXFile> {

	private final IContent localFile;
	private final File tmpSegmentFolder;
	private final String folderUuid;
	private final List<String> grantAccessToEMailAdresses;
	private final String senderEMail;

	public FileRegisterAndUploadingComposite(String folderUuid, String senderEMail, IContent file, File tmpSegmentFolder,
			List<String> grantAccessToEMailAdresses) {
		this.localFile = file;
		this.tmpSegmentFolder = tmpSegmentFolder;
		this.folderUuid = folderUuid;
		this.grantAccessToEMailAdresses = grantAccessToEMailAdresses;
		this.senderEMail = senderEMail;
	}

	@Override
	public DRAVANIXFile execute(IRestApiExecutor executor, IClientEventPublisher publisher) throws Exception {
		FileRegisterPostApiCall fileRegisterApiCall = new FileRegisterPostApiCall(folderUuid, localFile);
		DRAVANIXFile registered = executor.executeApiCallSynchronous(fileRegisterApiCall);
		String fileUuid = registered.getUuid();
		// Zero length takes the else branch: no key is generated, no recipient gets access and
		// only the commit call is sent.
		if (localFile.length() > 0) {
			// A new key is made for each file, so one file's key does not decrypt another.
			SecretKey accessKey = CryptoUtil.getInstance().generateRandomAESKey(CryptoUtil.BIT_256);
			
			// register for self
			AccessKeyForUserEmailCreationComposite accessKeyFileAtEmailRegistrationComposite = new AccessKeyForUserEmailCreationComposite(fileUuid,
					senderEMail, accessKey);
			// Sender access is registered before the upload; the upload below is addressed by the
			// descriptor's accessible uuid rather than by fileUuid.
			DRAVANIXAccessDescriptor file_creator_access_descriptor = executor.executeCompositeSynchronous(accessKeyFileAtEmailRegistrationComposite);
			String file_creator_accessible_uuid = file_creator_access_descriptor.getAccessibleUuid();
			
			// upload file
			ClientEventScope clientEventScope = null;
			// Only a scoped publisher carries an event scope; for any other publisher the uploader
			// gets null.
			if (ScopedEventPublisherProxy.class.isAssignableFrom(publisher.getClass())) {
				clientEventScope = ((ScopedEventPublisherProxy)publisher).getEventScope();
			}
			FileUploadingComposite fileUploadComposite = new FileUploadingComposite(file_creator_accessible_uuid, localFile, tmpSegmentFolder, accessKey,
					clientEventScope);
			executor.executeCompositeSynchronous(fileUploadComposite);
			// Recipients are added only after the upload returns, so a failed upload leaves them
			// without access.
			grantRecipientAccess(fileUuid, accessKey, executor);
		} else {
			FileUploadCommitPostApiCall fileUploadCommitPostApiCall = new FileUploadCommitPostApiCall(fileUuid);
			executor.executeApiCallSynchronous(fileUploadCommitPostApiCall);
		}

		return registered;
	}

	protected void grantRecipientAccess(String accessibleUuid, SecretKey accessKey, IRestApiExecutor executor) throws Exception {
		// Null skips recipients entirely; each address runs its own synchronous composite, and a
		// failure stops the remaining ones.
		if (grantAccessToEMailAdresses != null) {
			for (String grantAccessToEmailAdress : grantAccessToEMailAdresses) {
				AccessKeyForUserEmailCreationComposite accessKeyFileAtEmailRegistrationComposite = new AccessKeyForUserEmailCreationComposite(accessibleUuid,
						grantAccessToEmailAdress, accessKey);
				executor.executeCompositeSynchronous(accessKeyFileAtEmailRegistrationComposite);
			}
		}
	}
}
