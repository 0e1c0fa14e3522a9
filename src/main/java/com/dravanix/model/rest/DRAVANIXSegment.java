/*
 * REST segment description with transfer hash and length, read as SegmentREST.
 */
package com.dravanix.model.rest;

import com.dravanix.dto.rest.SegmentREST;

import org.codehaus.jackson.map.annotate.JsonDeserialize;

@JsonDeserialize(as = SegmentREST.class)
public interface DRAVANIXSegment {
    String getTransferHash();

    long getTransferLength();
}
