package com.dravanix.content;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

/**
 * Content to upload, e.g. a local file. Serializable, so lists of it can travel in intents.
 */
public interface IContent extends Serializable {

	String getName();

	/**
	 * @return the length of the content in bytes.
	 */
	long length();

	boolean isDirectory();

	/**
	 * @return a new stream over the content on every call; the caller closes it.
	 */
	InputStream getInputStream() throws IOException;

}
