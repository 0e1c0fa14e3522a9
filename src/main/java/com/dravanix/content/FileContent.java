/*
 * Wraps a java.io.File as upload content, reading name, length and directory status from the file
 * on each call rather than once at construction.
 */
package com.dravanix.content;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Content of a local file.
 */
public class FileContent implements IContent {

	private static final long serialVersionUID = 7301948265520184375L;

	private final File file;

	public FileContent(File file) {
		this.file = file;
	}

	@Override
	public String getName() {
		return file.getName();
	}

	@Override
	public long length() {
		return file.length();
	}

	@Override
	public boolean isDirectory() {
		return file.isDirectory();
	}

	@Override
	public InputStream getInputStream() throws IOException {
		// A new stream on every call; a missing file or a directory throws FileNotFoundException.
		return new FileInputStream(file);
	}

}
