/*
 * Carries a config profile in a response that can also hold an error through ErrorRESTWrapper. The
 * profile comes from the constructor or from setConfig, and stays null if neither is used.
 */
package com.dravanix.dto.rest.wrapper;

import com.dravanix.dto.rest.ConfigProfileREST;
import com.dravanix.model.rest.DRAVANIXConfigProfile;
import com.dravanix.model.rest.wrapper.DRAVANIXConfigWrapper;

public class ConfigRESTWrapper extends ErrorRESTWrapper implements DRAVANIXConfigWrapper {
    private DRAVANIXConfigProfile config;

    public ConfigRESTWrapper() {
    }

    /**
     * Accepts only ConfigProfileREST, while setConfig takes any DRAVANIXConfigProfile implementation.
     */
    public ConfigRESTWrapper(ConfigProfileREST config) {
        this.config = config;
    }

    @Override
    public DRAVANIXConfigProfile getConfig() {
        return config;
    }

    /**
     * Replaces any profile given to the constructor; passing null clears it.
     */
    public void setConfig(DRAVANIXConfigProfile config) {
        this.config = config;
    }
}
