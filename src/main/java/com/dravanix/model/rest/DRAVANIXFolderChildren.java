/*
 * Serializable listing of a folder's child folders and files as two separate lists.
 */
package com.dravanix.model.rest;

import java.io.Serializable;
import java.util.List;

public interface DRAVANIXFolderChildren extends Serializable {
    List<DRAVANIXFolder> getFolders();

    List<DRAVANIXFile> getFiles();
}
