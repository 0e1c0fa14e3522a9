/*
 * Carries a server setup with the inherited error, filled only through setServerSetup.
 */
package com.dravanix.dto.rest.wrapper;

import com.dravanix.model.rest.DRAVANIXServerSetup;
import com.dravanix.model.rest.wrapper.DRAVANIXServerSetupWrapper;

public class ServerSetupRESTWrapper extends ErrorRESTWrapper implements DRAVANIXServerSetupWrapper {

    /**
     * Holds the caller's object itself; getServerSetup hands back that same reference, so changes
     * made to it elsewhere show through.
     */
    private DRAVANIXServerSetup serverSetup;

    @Override
    public DRAVANIXServerSetup getServerSetup() {
        return serverSetup;
    }

    /**
     * Accepts any DRAVANIXServerSetup implementation, not a REST class; null until set.
     */
    public void setServerSetup(DRAVANIXServerSetup serverSetup) {
        this.serverSetup = serverSetup;
    }

}
