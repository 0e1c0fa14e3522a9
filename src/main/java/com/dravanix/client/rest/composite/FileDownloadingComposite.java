/*
 * Supplies the assembly step for a file download; the base class receives the file, the output
 * file and the exists-strategy, and calls assembleFile with the list of part files. Here the
 * file's access key is first decrypted using the PEM private key. That key is then used to decrypt
 * and join the parts into the output file.
 */
package com.dravanix.client.rest.composite;

import com.dravanix.client.event.IClientEventPublisher;
import com.dravanix.client.file.build.DecryptingFileBuilderWithClientEventPublisher;
import com.dravanix.client.file.strategy.IFileExistsStrategy;
import com.dravanix.client.rest.composite.internal.AbstractBaseFileDownloadingComposite;
import com.dravanix.client.rest.composite.internal.AccessKeyDecryptionLoadingComposite;
import com.dravanix.client.rest.executor.IRestApiExecutor;
import com.dravanix.model.rest.DRAVANIXFile;

import java.io.File;
import java.security.Key;
import java.util.List;

public class FileDownloadingComposite extends AbstractBaseFileDownloadingComposite {

	private final String pemFormatedPrivateKey;

	public FileDownloadingComposite(DRAVANIXFile file, File outputFile, String pemFormatedPrivateKey, IFileExistsStrategy fileExistsStrategy) {
		super(file, outputFile, fileExistsStrategy);
		this.pemFormatedPrivateKey = pemFormatedPrivateKey;
	}

	@Override
	public String assembleFile(DRAVANIXFile file, List<File> files, File outputFile, IRestApiExecutor executor, IClientEventPublisher eventPublisher) throws Exception {
		// The access key is loaded by file UUID each time assembly runs, and the same event
		// publisher is passed through to the nested composite and the builder.
		Key accessKey = executor.executeCompositeSynchronous(new AccessKeyDecryptionLoadingComposite(file.getUuid(), this.pemFormatedPrivateKey), eventPublisher);
		return new DecryptingFileBuilderWithClientEventPublisher(accessKey, eventPublisher).assembleFile(files, outputFile);
	}

}
