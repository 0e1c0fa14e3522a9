/*
 * Carries a SegmentREST with the inherited error; getSegment returns the concrete REST type rather
 * than an interface.
 */
package com.dravanix.dto.rest.wrapper;

import com.dravanix.dto.rest.SegmentREST;
import com.dravanix.model.rest.wrapper.DRAVANIXSegmentWrapper;

public class SegmentRESTWrapper extends ErrorRESTWrapper implements DRAVANIXSegmentWrapper {
    private SegmentREST segment;

    public SegmentRESTWrapper(SegmentREST seg) {
        segment = seg;
    }

    /**
     * Leaves segment null until setSegment is called.
     */
    public SegmentRESTWrapper() {
    }

    @Override
    public SegmentREST getSegment() {
        return segment;
    }

    public void setSegment(SegmentREST segment) {
        this.segment = segment;
    }

}
