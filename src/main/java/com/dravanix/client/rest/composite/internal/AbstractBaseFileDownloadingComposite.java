/*
 * Downloads a remote file into a local folder segment by segment and leaves joining the segments
 * to a subclass. executeComposite creates the folder if it is missing and resolves the target
 * through createTargetFile. That method rejects names that resolve outside the folder and asks the
 * exists-strategy what to do with a file already there. Each segment is then fetched synchronously
 * into a sibling file, and the ordered list goes to assembleFile. Because the class extends the
 * stoppable base, the executor it receives is that base's wrapper, so a stopExecution call reaches
 * the executor used for the segment downloads.
 */
package com.dravanix.client.rest.composite.internal;

import com.dravanix.client.event.IClientEventPublisher;
import com.dravanix.client.file.action.IFileAction;
import com.dravanix.client.file.strategy.IFileExistsStrategy;
import com.dravanix.client.rest.call.FileDownloadGetApiCall;
import com.dravanix.client.rest.executor.IRestApiExecutor;
import com.dravanix.model.rest.DRAVANIXFile;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractBaseFileDownloadingComposite extends BaseRestApiComposite<File> {

	private final DRAVANIXFile file;
	private final File targetFolder;
	private final IFileExistsStrategy fileExistsStrategy;

	public AbstractBaseFileDownloadingComposite(DRAVANIXFile file, File targetFolder, IFileExistsStrategy fileExistsStrategy) {
		this.file = file;
		this.targetFolder = targetFolder;
		this.fileExistsStrategy = fileExistsStrategy;
	}

	@Override
	public File executeComposite(IRestApiExecutor executor, IClientEventPublisher publisher) throws Exception {
		if (!targetFolder.exists()) {
			targetFolder.mkdirs();
		}
		File target = createTargetFile();
		// A null target means the strategy chose CANCEL; nothing is downloaded and the caller gets
		// null.
		if (target == null) {
			return null;
		}
		// For a zero transfer length the freshly created empty target is returned as is, with no
		// segment calls.
		if (isFileNotEmpty()) {
			List<File> segments = new ArrayList<File>();
			for (int i = 0, numSegments = file.getTotalSegments(); i < numSegments; i++) {
				// Segment names append the index and .sgmt to the full target path, e.g.
				// /out/a.txt gives /out/a.txt0.sgmt and /out/a.txt1.sgmt; the list keeps index
				// order for assembly.
				File segment = new File(target.getPath() + i + ".sgmt");
				FileDownloadGetApiCall fileDownloadApiCall = new FileDownloadGetApiCall(file, i, segment, publisher);
				executor.executeApiCallSynchronous(fileDownloadApiCall);
				segments.add(segment);
			}
			assembleFile(file, segments, target, executor, publisher);
		}

		return target;
	}

	protected boolean isFileNotEmpty() {
		return file.getTransferLength() > 0;
	}

	private File createTargetFile() throws IOException {
		final File target;
		String filename = file.getName();
		target = new File(targetFolder, filename);
		// Canonical paths resolve .. and links, so a name like ../x is rejected before any file is
		// created.
		if (!isInsideFolder(targetFolder, target)) {
			throw new IOException("File name " + filename + " does not denote a file inside the target folder.");
		}
		if (target.exists()) {
			String filePath = target.getAbsolutePath();
			IFileAction action = fileExistsStrategy.getActionForFile(filePath, filename);
			// Only CANCEL and OVERWRITE are handled; any other action type ends the download with
			// a RuntimeException.
			if (action.getType() == IFileAction.CANCEL) {
				return null;
			} else if (action.getType() == IFileAction.OVERWRITE) {
				target.delete();
				target.createNewFile();
			} else {
				throw new RuntimeException("Action for file not supported.");
			}
		} else {
			target.createNewFile();
		}
		return target;
	}

	private static boolean isInsideFolder(File folder, File candidate) throws IOException {
		String base = folder.getCanonicalPath();
		// The trailing separator stops a sibling such as /data/out2 from matching the base
		// /data/out by prefix.
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		return candidate.getCanonicalPath().startsWith(base);
	}

	/**
	 * Receives the segments in index order and the already created target; executeComposite does
	 * not use the String result.
	 */
	public abstract String assembleFile(DRAVANIXFile file, List<File> segments, File target, IRestApiExecutor executor, IClientEventPublisher publisher)
			throws Exception;
}
