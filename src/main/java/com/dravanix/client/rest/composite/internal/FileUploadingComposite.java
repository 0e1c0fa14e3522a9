/*
 * Encrypts and uploads one content item in segments, then commits the upload. The splitter does
 * the per-segment work with the given key. It uses tmpSegmentFolder for intermediate files, the
 * executor passed in for its calls, and the optional event scope. The commit is sent only after
 * split returns, and its Boolean result is returned.
 */
package com.dravanix.client.rest.composite.internal;

import com.dravanix.client.event.ClientEventScope;
import com.dravanix.client.event.IClientEventPublisher;
import com.dravanix.client.file.split.EncryptingAndUploadingFileSplitter;
import com.dravanix.client.rest.call.FileUploadCommitPostApiCall;
import com.dravanix.client.rest.executor.IRestApiExecutor;
import com.dravanix.content.IContent;

import java.io.File;

import javax.crypto.SecretKey;

public class FileUploadingComposite extends BaseRestApiComposite<Boolean> {

	private String fileUuid;
	private IContent localFile;
	private File tmpSegmentFolder;
	private SecretKey key;
	private ClientEventScope eventScope;
	
	public FileUploadingComposite(String fileUuid, IContent localFile, File tmpSegmentFolder, SecretKey key, ClientEventScope eventScope) {
		this.fileUuid = fileUuid;
		this.localFile = localFile;
		this.tmpSegmentFolder = tmpSegmentFolder;
		this.key = key;
		this.eventScope = eventScope;
	}
	@Override
	public Boolean executeComposite(IRestApiExecutor executor, IClientEventPublisher publisher) throws Exception {
		// The executor passed here is the stoppable wrapper from the base class, so stopExecution
		// reaches the same executor the splitter uses.
		EncryptingAndUploadingFileSplitter encryptingAndUploadingFileSplitter = new EncryptingAndUploadingFileSplitter(tmpSegmentFolder, key, fileUuid,
				executor, eventScope);
		encryptingAndUploadingFileSplitter.split(localFile);
		FileUploadCommitPostApiCall fileUploadCommitPostApiCall = new FileUploadCommitPostApiCall(fileUuid);
		return executor.executeApiCallSynchronous(fileUploadCommitPostApiCall);
	}

}
