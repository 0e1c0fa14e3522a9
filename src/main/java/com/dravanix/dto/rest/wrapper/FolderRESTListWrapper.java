/*
 * Carries a folder list with the inherited error, stored as a copy of the list passed to
 * setFolderList.
 */
package com.dravanix.dto.rest.wrapper;

import com.dravanix.dto.rest.FolderREST;
import com.dravanix.model.rest.DRAVANIXFolder;
import com.dravanix.model.rest.wrapper.DRAVANIXFolderListWrapper;

import java.util.ArrayList;
import java.util.List;

public class FolderRESTListWrapper extends ErrorRESTWrapper implements DRAVANIXFolderListWrapper {

    private List<DRAVANIXFolder> folderList;

    @Override
    public List<DRAVANIXFolder> getFolderList() {
        return folderList;
    }

    public void setFolderList(List<FolderREST> list) {
        // Copying lets a List<FolderREST> be held as List<DRAVANIXFolder>, which plain assignment
        // can't do, and keeps later edits to the caller's list out; a null list throws
        // NullPointerException here.
        this.folderList = new ArrayList<>(list);
    }

  
}
