/*
 * Carries server information with the inherited error; the class has only the implicit no-argument
 * constructor, so setServerInformation is the only way to fill it.
 */
package com.dravanix.dto.rest.wrapper;

import com.dravanix.dto.rest.ServerInformationREST;
import com.dravanix.model.rest.DRAVANIXServerInformation;
import com.dravanix.model.rest.wrapper.DRAVANIXServerInformationWrapper;

public class ServerInformationRESTWrapper extends ErrorRESTWrapper implements
        DRAVANIXServerInformationWrapper {
    /**
     * Typed as the interface, though through this class only a ServerInformationREST can be
     * assigned to it.
     */
    private DRAVANIXServerInformation serverInformation;

    @Override
    public DRAVANIXServerInformation getServerInformation() {
        return serverInformation;
    }

    /**
     * Accepts only ServerInformationREST; getServerInformation returns it as
     * DRAVANIXServerInformation, and null until this is called.
     */
    public void setServerInformation(ServerInformationREST serverInformation) {
        this.serverInformation = serverInformation;
    }

}
