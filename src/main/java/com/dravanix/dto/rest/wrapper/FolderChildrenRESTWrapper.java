package com.dravanix.dto.rest.wrapper;

import com.dravanix.dto.rest.FolderChildrenREST;
import com.dravanix.model.rest.DRAVANIXFolderChildren;
import com.dravanix.model.rest.wrapper.DRAVANIXFolderChildrenWrapper;

public class FolderChildrenRESTWrapper extends ErrorRESTWrapper implements
        DRAVANIXFolderChildrenWrapper {
    private DRAVANIXFolderChildren folderChildren;

    @Override
    public DRAVANIXFolderChildren getFolderChildren() {
        return folderChildren;
    }

    /**
     * Accepts only FolderChildrenREST; the getter exposes it through the DRAVANIXFolderChildren
     * interface, null until set.
     */
    public void setFolderChildren(FolderChildrenREST folderChildren) {
        this.folderChildren = folderChildren;
    }

}
