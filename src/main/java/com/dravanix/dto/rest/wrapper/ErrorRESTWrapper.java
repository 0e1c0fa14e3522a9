/*
 * Holds the error part that the other wrappers here inherit; getError returns null until setError
 * is called.
 */
package com.dravanix.dto.rest.wrapper;

import com.dravanix.dto.rest.ErrorREST;
import com.dravanix.model.rest.DRAVANIXError;
import com.dravanix.model.rest.wrapper.DRAVANIXErrorWrapper;

public class ErrorRESTWrapper implements DRAVANIXErrorWrapper {

    private DRAVANIXError error;

    @Override
    public DRAVANIXError getError() {
        return error;
    }

    public void setError(ErrorREST error) {
        this.error = error;
    }
}
