/*
 * Exposes a response's list of folders together with the inherited error accessor.
 */
package com.dravanix.model.rest.wrapper;

import com.dravanix.model.rest.DRAVANIXFolder;

import java.util.List;

public interface DRAVANIXFolderListWrapper extends DRAVANIXErrorWrapper{

	List<DRAVANIXFolder> getFolderList();
}
