package com.dravanix.file.segment;

import com.dravanix.io.FingerprintOutputStream;
import com.dravanix.util.Assert;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import lombok.SneakyThrows;

import org.apache.commons.io.IOUtils;

/**
 * This {@link FileBuilder} class is used to build a file from segments.
 * 
 * The segments that will be used has to exist locally and the output will also be
 * written locally.<br>
 * <br>
 * <b>It is advisable to use a temporary directory to operate in.</b><br>
 * <br>
 * You can wrap the stream of every segment by overriding
 * {@link #createInputStream(InputStream)} or you can listen for any segment completed by
 * {@link #completedSegment(int)}.
 * 
 *
 */
public class FileBuilder {

	public FileBuilder() {
	}

	/**
	 * Assembles file from multiple segments that where previously splitted via
	 * {@link FileSplitter}.
	 * 
	 * Therefore the <code>segments</code> will be iterated in the order they where
	 * supplied in the list. Each of them will then be added to the
	 * <code>targetFile</code>.
	 * 
	 * @param segments
	 *          List of files representing the file that you want to assemble from.
	 * @param targetFile
	 *          Path where the resulting file will be stored.
	 * @return Returns a MD5 hash of the assembled file.
	 * @throws IOException
	 *           If reading a segment or writing the target file fails.
	 */
	@SneakyThrows
	public String assembleFile(List<File> segments, File targetFile) throws IOException {
		// Declared outside the try so the finally can close it.
		FingerprintOutputStream hashOutput = null;

		// Check parameters
		Assert.notNull(segments, "A segmentList is required so a new file can be assembled.");
		Assert.notNull(targetFile, "A targetFile is required in order to save the segments correctly.");

		FileOutputStream fileOutput = null;
		try {
			// Append mode: an existing target file keeps its content and the segments go after it.
			// The returned hash covers only the bytes written here.
			fileOutput = new FileOutputStream(targetFile, true);
			// Hashes what is written, i.e. after createInputStream, so with decryption this is the
			// hash of the decrypted data.
			hashOutput = new FingerprintOutputStream(fileOutput, "MD5");

			// Segments are joined in list order. An empty list writes nothing and returns the hash
			// of no bytes.
			for (int i = 0; i < segments.size(); i++) {
				File segmentFile = segments.get(i);
				FileInputStream fileInput = null;
				InputStream segmentInput = null;
				try {
					fileInput = new FileInputStream(segmentFile);
					segmentInput = createInputStream(fileInput);

					IOUtils.copy(segmentInput, hashOutput);
				} finally {
					// Segment finished.
					hashOutput.flush();
					// Closed quietly, so a close failure never hides a copy failure.
					IOUtils.closeQuietly(fileInput);
					IOUtils.closeQuietly(segmentInput);
				}

				// Reached only after a successful copy; a failed copy leaves the segment file in
				// place. The delete result is ignored.
				segmentFile.delete();

				// Zero-based, matching the list position.
				completedSegment(i);
			}

			// Read before the finally closes the streams.
			return hashOutput.getHashString();

		} finally {
			// Close streams
			IOUtils.closeQuietly(fileOutput);
			IOUtils.closeQuietly(hashOutput);
		}
	}

	/**
	 * Hook method that is called whenever a new segment reader is created.
	 * 
	 * You can use this to add other intermediate streams during the assembling of a
	 * bigger file.
	 * 
	 * @param stream
	 *          Input stream that contains a single segment of the file that is being assembled.
	 * @return Returns an input stream that will be given to the stream reading the
	 *         segment data.
	 */
	public InputStream createInputStream(InputStream stream) {
		return stream;
	}

	/**
	 * Hook method that is called every time a segment ends.
	 * 
	 * You can use this method to perform any event during or after the processing of a
	 * segment.
	 * 
	 * @param segmentIndex
	 *          Index of the segment that was just completed.
	 */
	public void completedSegment(int segmentIndex) {

	}

}
