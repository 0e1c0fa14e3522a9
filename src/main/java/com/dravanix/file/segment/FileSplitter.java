package com.dravanix.file.segment;

import com.dravanix.content.IContent;
import com.dravanix.io.FingerprintInputStream;
import com.dravanix.io.FingerprintOutputStream;
import com.dravanix.util.Assert;
import com.dravanix.util.HashUtil;
import com.dravanix.util.SegmentUtil;
import com.dravanix.util.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * File splitter can be split big files into smaller snippets, called segments, that can
 * easily be processed.
 * 
 * Each segment is of a specific length, therefore all resulting files have the same
 * length, except the last part.<br>
 * <br>
 * <b>Attention:</b> This class is a resource consuming method!<br>
 * You have to keep the space (local harddrive space) in mind.<br>
 * <br>
 * A segment can get encrypted by overwriting
 * {@link #createTargetOutputStream(OutputStream)}.<br>
 * Each segment is saved in the temporary segment folder, named by its index with the
 * segment extension {@value #SGMT_FILE_EXT}.
 * 
 *
 */
public abstract class FileSplitter {

	/**
	 * File extension used for resulting segments.
	 */
	public final static String SGMT_FILE_EXT = ".sgmt";

	/**
	 * Length of a segment in bytes.
	 */
	public final static long SEGMENT_SIZE = (long) (5 * 1024 * 1024);

	private File tmpSegmentFolder;

	/**
	 * Each segment file is deleted right after onSplit returns, so onSplit must use or copy the
	 * file before returning.
	 */
	private boolean isToDelete = true;

	/**
	 * Creates a new <code>FileSplitter</code> that will split the content and save the
	 * segments into the <code>tmpFolder</code>.
	 * 
	 * @param tmpFolder
	 *          Folder where the files will be saved.
	 */
	public FileSplitter(File tmpFolder) {
		this.tmpSegmentFolder = tmpFolder;
	}

	/**
	 * Segments the given content.
	 * 
	 * @param file
	 *          Content to split.
	 * @throws Exception
	 *           Any given exception is thrown as it was thrown.
	 */
	public void split(IContent file) throws Exception {
		Assert.notNull(file, "File must not be null!");

		// Process length of 0
		long length = file.length();
		// Empty content still gets one onSplit call with index 0 and the hash of no bytes. The
		// file passed is only the content name, not a segment file.
		if(length == 0) {
			String hash = HashUtil.createHash(file.getInputStream(), "MD5");
			onSplit(new File(file.getName()), 0, hash, length);
		}

		// Runs for length 0 too, with a second fresh input stream. Whether it adds segments
		// depends on calculateSegmentCount(0).
		split(file.getInputStream(), length);
	}

	/**
	 * Segments the content of the stream.
	 * 
	 * @param input
	 *          {@link InputStream} to split.
	 * @param length
	 *          Length of the content in bytes.
	 * @throws Exception
	 *           Any given exception is thrown as it was thrown.
	 */
	public void split(InputStream input, long length) throws Exception {

		FileOutputStream outputStream = null;

		// Init stream
		FingerprintInputStream inputStream = new FingerprintInputStream(input, "MD5");
		// Reassigned per segment; the inner finally closes each set before the next segment opens.
		OutputStream encryptionStream = null;
		FingerprintOutputStream fingerprintOutputStream = null;
		try {

			// Cutting
			long segmentCount = SegmentUtil.calculateSegmentCount(length);
			// The count comes from the declared length, not from the stream. If the stream holds
			// fewer bytes, later segments are empty; bytes beyond the last segment are never read.
			for (int i = 0; i < segmentCount; i++) {

				// Prepare output stream
				File file = createSegmentFile(i);

				try {
					outputStream = new FileOutputStream(file);
					fingerprintOutputStream = new FingerprintOutputStream(outputStream, "MD5");
					// Chain is target stream, then fingerprint, then file, so the hash is over the
					// bytes that land on disk. Each copy takes at most 5,242,880 bytes: a 12 MiB
					// input in three segments gives 5, 5 and 2 MiB.
					encryptionStream = createTargetOutputStream(fingerprintOutputStream);

					// Copy bytes
					IOUtils.copyLarge(inputStream, encryptionStream, 0, SEGMENT_SIZE);

					// Flushed before the output hash is read so buffered bytes are counted.
					encryptionStream.flush();

					// Check output consistency
					String outputHash = fingerprintOutputStream.getHashString();
					// Subclasses define what a match means; a failure stops splitting, and later
					// segments are never created.
					if (!checkSegmentHash(inputStream.getHashString(), outputHash)) {
						throw new IllegalArgumentException("Splitting failed because segment input and output hash did not fulfill requriements!");
					}

					// Measured after the flush but before the streams are closed.
					onSplit(file, i, outputHash, file.length());
				} finally {
					IOUtils.closeQuietly(fingerprintOutputStream);
					IOUtils.closeQuietly(encryptionStream);
					IOUtils.closeQuietly(outputStream);

					// Also runs when onSplit or the hash check threw. forceDelete throws if the
					// file is missing or cannot be deleted, and that exception then replaces the
					// original one.
					if (isToDelete) {
						FileUtils.forceDelete(file);
					}
				}

			}
		} finally {
			// Also closes the caller's stream: split takes ownership of input.
			IOUtils.closeQuietly(inputStream);
			IOUtils.closeQuietly(input);
		}

	}

	/**
	 * By default the input and output hashes must be equal.
	 */
	protected boolean checkSegmentHash(String inputHash, String outputHash) {
		return StringUtil.equals(inputHash, outputHash);
	}

	/**
	 * This method is called every time when a segment has been created successfully. It
	 * will contain the path to the segment file that was created and the index of that
	 * segment.
	 * 
	 * @param file
	 *          {@link File} of the segment that was just created.
	 * @param index
	 *          Index of the segment.
	 * @param hash
	 *          Hash of the new created segment.
	 * @param segmentSize
	 *          Length of the segment in bytes.
	 * @throws Exception
	 *           Any given exception is thrown as it was thrown.
	 */
	public abstract void onSplit(File file, int index, String hash, long segmentSize) throws Exception;

	/**
	 * OutputStream for the target file of the segment.<br>
	 * <br>
	 * Whenever a stream is closed it will be closed by the {@link FileSplitter} itself.
	 * 
	 * @param stream
	 *          {@link OutputStream} that writes to a temporary segment file.
	 * @return The {@link OutputStream} object that writes to the file.
	 * @throws IOException
	 *           From the used {@link OutputStream}.
	 */
	protected OutputStream createTargetOutputStream(OutputStream stream) throws IOException {
		// By default segments are written unchanged.
		return stream;
	}

	private File createSegmentFile(int index) {
		// The name is the index plus the extension, e.g. index 3 gives 3.sgmt. Reusing a folder
		// overwrites an earlier segment with the same index.
		return new File(tmpSegmentFolder, index + SGMT_FILE_EXT);
	}

	/**
	 * If set to true, then files that have been created will be deleted from the
	 * filesystem at the end. By default this is set to true.
	 * 
	 * @param value
	 *          Value to set
	 */
	protected void setIsToDelete(boolean value) {
		isToDelete = value;
	}

}
