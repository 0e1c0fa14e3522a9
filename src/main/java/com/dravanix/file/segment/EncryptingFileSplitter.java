package com.dravanix.file.segment;

import com.dravanix.crypto.aes.EncryptingIVManagingAESOutputStream;
import com.dravanix.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import javax.crypto.SecretKey;

/**
 * {@link FileSplitter} that will use a {@link EncryptingIVManagingAESOutputStream}
 * everytime it creates a new segment.
 * 
 *
 */
public abstract class EncryptingFileSplitter extends FileSplitter {

	private final SecretKey key;

	public EncryptingFileSplitter(File file, SecretKey key) {
		super(file);
		this.key = key;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected OutputStream createTargetOutputStream(OutputStream stream) throws IOException {
		OutputStream encryptingStream = new EncryptingIVManagingAESOutputStream(stream, key);
		// Flushed at once so anything the stream writes on creation reaches the segment file
		// before any segment data.
		encryptingStream.flush();
		return encryptingStream;
	}

	/**
	 * The encrypted output is expected to differ from the plain input.
	 */
	@Override
	protected boolean checkSegmentHash(String inputHash, String outputHash) {
		// Inverts the base rule: a segment whose output hash equals the input hash is rejected.
		return !StringUtil.equals(inputHash, outputHash);
	}

}
