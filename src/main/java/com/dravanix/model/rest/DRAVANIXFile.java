/*
 * REST file node, read as FileREST, adding a transfer length and a segment count to name and uuid.
 */
package com.dravanix.model.rest;

import com.dravanix.dto.rest.FileREST;

import org.codehaus.jackson.map.annotate.JsonDeserialize;

@JsonDeserialize(as = FileREST.class)
public interface DRAVANIXFile extends DRAVANIXNode {

    long getTransferLength();

    int getTotalSegments();
}
