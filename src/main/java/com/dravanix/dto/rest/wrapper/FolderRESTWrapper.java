package com.dravanix.dto.rest.wrapper;

import com.dravanix.dto.rest.FolderREST;
import com.dravanix.model.rest.DRAVANIXFolder;
import com.dravanix.model.rest.wrapper.DRAVANIXFolderWrapper;

public class FolderRESTWrapper extends ErrorRESTWrapper implements DRAVANIXFolderWrapper {
    private DRAVANIXFolder folder;
    
    @Override
    public DRAVANIXFolder getFolder() {
        return folder;
    }
    
    /**
     * Takes the concrete FolderREST; getFolder returns it as DRAVANIXFolder, null until set.
     */
    public void setFolder(FolderREST folder) {
        this.folder = folder;
    }

}
