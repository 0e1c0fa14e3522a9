/*
 * Carries the outcome of a user storage info request: a success flag held by ClientEventBase and,
 * when supplied, the storage info. Every constructor except the two-argument one leaves that info
 * null.
 */
package com.dravanix.client.android.sdk.event.events.settings;

import com.dravanix.client.android.sdk.event.events.ClientEventBase;
import com.dravanix.model.rest.DRAVANIXStorageInfo;

public class ClientEventUserStorageInfo extends ClientEventBase {

    private final DRAVANIXStorageInfo userStorageInfo;

    public ClientEventUserStorageInfo(){
        super(false);
       userStorageInfo = null;
    }

    public ClientEventUserStorageInfo(boolean isSuccessful, DRAVANIXStorageInfo userStorageInfo) {
        super(isSuccessful);
        this.userStorageInfo = userStorageInfo;
    }

    public ClientEventUserStorageInfo(boolean isSuccssful) {
        super(isSuccssful);
        this.userStorageInfo = null;
    }

    /**
     * Failure path: the exception goes to ClientEventBase together with a false flag, so callers
     * should check success before reading storage info.
     */
    public ClientEventUserStorageInfo(Exception e) {
        super(false, e);
        this.userStorageInfo = null;
    }

    public DRAVANIXStorageInfo getUserStorageInfo(){
        return userStorageInfo;
    }
}
