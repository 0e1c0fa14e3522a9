package com.dravanix.dto.rest.wrapper;

import com.dravanix.dto.rest.AccessDescriptorREST;
import com.dravanix.model.rest.DRAVANIXAccessDescriptor;
import com.dravanix.model.rest.wrapper.DRAVANIXAccessDescriptorWrapper;

public class AccessDescriptorRESTWrapper extends ErrorRESTWrapper implements
        DRAVANIXAccessDescriptorWrapper {
    private DRAVANIXAccessDescriptor accessDescriptor;

    @Override
    public DRAVANIXAccessDescriptor getAccessDescriptor() {
        return accessDescriptor;
    }

    /**
     * Accepts only the concrete AccessDescriptorREST, though the getter exposes it as
     * DRAVANIXAccessDescriptor; null is stored as given.
     */
    public void setAccessDescriptor(AccessDescriptorREST accessDescriptor) {
        this.accessDescriptor = accessDescriptor;
    }
}
