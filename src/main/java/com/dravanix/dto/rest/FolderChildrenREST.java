/*
 * Lists the direct subfolders and files of a folder as two separate lists for REST replies.
 */
package com.dravanix.dto.rest;

import com.dravanix.model.rest.DRAVANIXFile;
import com.dravanix.model.rest.DRAVANIXFolder;
import com.dravanix.model.rest.DRAVANIXFolderChildren;

import java.util.ArrayList;
import java.util.List;

public class FolderChildrenREST implements DRAVANIXFolderChildren {

	private List<FolderREST> folders;
	private List<FileREST> files;

	public FolderChildrenREST() {
	}

	public FolderChildrenREST(List<FolderREST> folders, List<FileREST> files) {
		this.folders = folders;
		this.files = files;
	}

	/**
	 * Copies the stored list into a new list typed by the interface, so callers can change the
	 * result without touching this object. The stored list must not be null, because copying null
	 * throws NullPointerException; after the no-argument constructor that holds until setFolders
	 * or setFiles runs.
	 */
	@Override
	public List<DRAVANIXFolder> getFolders() {
		return new ArrayList<DRAVANIXFolder>(folders);
	}

	public void setFolders(List<FolderREST> folders) {
		this.folders = folders;
	}

	@Override
	public List<DRAVANIXFile> getFiles() {
		return new ArrayList<DRAVANIXFile>(files);
	}

	public void setFiles(List<FileREST> files) {
		this.files = files;
	}

}
