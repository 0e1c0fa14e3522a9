/*
 * Uploads a list of local content items into one server folder, handing each to
 * FileRegisterAndUploadingComposite and collecting the registered files in input order. The mail
 * constructor only takes the mail's folder uuid. executeComposite stores the publisher in a field
 * so uploadFile can pass it to each nested composite, which can then detect a scoped publisher. A
 * directory is refused with IllegalArgumentException when the loop reaches it, after earlier items
 * have already been uploaded.
 */
package com.dravanix.client.rest.composite.internal;

import com.dravanix.client.event.IClientEventPublisher;
import com.dravanix.client.rest.executor.IRestApiExecutor;
import com.dravanix.content.IContent;
import com.dravanix.model.rest.DRAVANIXFile;
import com.dravanix.model.rest.DRAVANIXMail;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FilesUploadingComposite extends BaseRestApiComposite<List<DRAVANIXFile>> {

	/**
	 * Set at the start of each executeComposite; uploadFile reads it, so it must not run before
	 * that.
	 */
	private IClientEventPublisher publisher;
	private final String folderUuid;
	private final List<IContent> files;
	private final File tmpSegmentFolder;
	private final List<String> recipients;
	private final String senderEMail;

	public FilesUploadingComposite(DRAVANIXMail mail, List<IContent> files, File tmpSegmentFolder, List<String> recipients, String senderEMail) {
		this(mail.getFolderUuid(), files, tmpSegmentFolder, recipients, senderEMail);
	}

	public FilesUploadingComposite(String folderUuid, List<IContent> files, File tmpSegmentFolder, List<String> recipients, String senderEMail) {
		this.folderUuid = folderUuid;
		this.files = files;
		this.tmpSegmentFolder = tmpSegmentFolder;
		this.recipients = recipients;
		this.senderEMail = senderEMail;
	}

	@Override
	public List<DRAVANIXFile> executeComposite(IRestApiExecutor executor, IClientEventPublisher publisher) throws Exception {
		this.publisher = publisher;
		final List<DRAVANIXFile> registeredFiles = new ArrayList<DRAVANIXFile>();
		// Null or empty input returns an empty mutable list and makes no server calls.
		if (files == null || files.isEmpty()) {
			return registeredFiles;
		} else {
			registeredFiles.addAll(uploadAttachments(executor, folderUuid, files));
		}
		return registeredFiles;
	}

	private List<DRAVANIXFile> uploadAttachments(IRestApiExecutor executor, String folderUuid, List<IContent> fileAttachments) throws Exception {
		List<DRAVANIXFile> echoedFiles = new ArrayList<DRAVANIXFile>();
		for (IContent localFile : fileAttachments) {
			// Checked per item, so a directory in third place fails after the first two items are
			// already uploaded.
			if (localFile.isDirectory()) {
				throw new IllegalArgumentException("This composite does not support uploading directories and " + localFile.getName()
						+ " is a directory.");
			} else {
				DRAVANIXFile echoedFile = uploadFile(executor, folderUuid, localFile);
				echoedFiles.add(echoedFile);
			}
		}
		return echoedFiles;
	}

	private DRAVANIXFile uploadFile(IRestApiExecutor executor, String folderToUploadUuid, IContent localFile) throws Exception {
		FileRegisterAndUploadingComposite fileRegisterAndUploadingComposite = new FileRegisterAndUploadingComposite(folderToUploadUuid, senderEMail,
				localFile, tmpSegmentFolder, recipients);
		// This overload passes the publisher on, so FileRegisterAndUploadingComposite can obtain
		// an event scope from it.
		DRAVANIXFile echoedFile = executor.executeCompositeSynchronous(fileRegisterAndUploadingComposite, publisher);
		return echoedFile;
	}

}
