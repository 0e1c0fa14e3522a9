/*
 * Copies a list of server files into one target folder, running one FileCopyComposite per file
 * synchronously with the same sender, recipients and private key. Results come back in input
 * order. A null or empty list returns an empty list without any server call. Otherwise the first
 * failing copy propagates and stops the rest, and earlier copies stay made.
 */
package com.dravanix.client.rest.composite.internal;

import com.dravanix.client.event.IClientEventPublisher;
import com.dravanix.client.rest.executor.IRestApiExecutor;
import com.dravanix.model.rest.DRAVANIXFile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FilesCopyComposite implements IRestApiComposite<List<DRAVANIXFile>> {

	private final String targetFolderUuid;
	private final List<DRAVANIXFile> files;
	private final List<String> recipients;
	private final String senderEMail;
	private final String pemFormattedPrivateKey;

	public FilesCopyComposite(String targetFolderUuid, List<DRAVANIXFile> files, List<String> recipients, String senderEMail, String pemFormattedPrivateKey) {
		this.targetFolderUuid = targetFolderUuid;
		this.files = files;
		this.recipients = recipients;
		this.senderEMail = senderEMail;
		this.pemFormattedPrivateKey = pemFormattedPrivateKey;
	}

	@Override
	public List<DRAVANIXFile> execute(IRestApiExecutor executor, IClientEventPublisher publisher) throws Exception {
		if (files == null || files.isEmpty()) {
			// Collections.emptyList is immutable, so callers must not add to the result in this
			// case.
			return Collections.emptyList();
		} else {
			return copyFiles(executor, publisher, targetFolderUuid, files);
		}
	}

	private List<DRAVANIXFile> copyFiles(IRestApiExecutor executor, IClientEventPublisher publisher, String targetFolderUuid, List<DRAVANIXFile> files)
			throws Exception {
		List<DRAVANIXFile> uploadedFiles = new ArrayList<DRAVANIXFile>();
		for (DRAVANIXFile file : files) {
			// Only the uuid of each input is used; the other fields of the given file objects play
			// no part.
			DRAVANIXFile copiedFiled = copyFile(executor, publisher, targetFolderUuid, file.getUuid());
			uploadedFiles.add(copiedFiled);
		}
		return uploadedFiles;
	}

	private DRAVANIXFile copyFile(IRestApiExecutor executor, IClientEventPublisher publisher, String targetFolderUuid, String sourceFileUuid) throws Exception {
		FileCopyComposite fileCopyComposite = new FileCopyComposite(sourceFileUuid, targetFolderUuid, senderEMail, recipients, pemFormattedPrivateKey);
		DRAVANIXFile newFile = executor.executeCompositeSynchronous(fileCopyComposite);
		return newFile;
	}
}
