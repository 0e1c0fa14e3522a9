package com.dravanix.dto.rest.wrapper;

import com.dravanix.dto.rest.StorageInfoREST;
import com.dravanix.model.rest.DRAVANIXStorageInfo;
import com.dravanix.model.rest.wrapper.DRAVANIXStorageInfoWrapper;

public class StorageInfoRESTWrapper extends ErrorRESTWrapper implements DRAVANIXStorageInfoWrapper {
    /**
     * Held as the concrete StorageInfoREST; getStorage returns it as DRAVANIXStorageInfo. Null after
     * the no-argument constructor until setStorage.
     */
    private StorageInfoREST storage;

    public StorageInfoRESTWrapper() {
    }

    public StorageInfoRESTWrapper(StorageInfoREST tenant) {
        storage = tenant;
    }

    @Override
    public DRAVANIXStorageInfo getStorage() {
        return storage;
    }

   
    public void setStorage(StorageInfoREST storage) {
        this.storage = storage;
    }
}
