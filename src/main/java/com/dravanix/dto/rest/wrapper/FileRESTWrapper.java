package com.dravanix.dto.rest.wrapper;

import com.dravanix.dto.rest.FileREST;
import com.dravanix.model.rest.DRAVANIXFile;
import com.dravanix.model.rest.wrapper.DRAVANIXFileWrapper;

public class FileRESTWrapper extends ErrorRESTWrapper implements DRAVANIXFileWrapper {
    private DRAVANIXFile file;

    @Override
    public DRAVANIXFile getFile() {
        return file;
    }
    
    /**
     * Takes the concrete FileREST; getFile returns it as DRAVANIXFile, null until set.
     */
    public void setFile(FileREST file) {
        this.file = file;
    }
}
