/*
 * Describes one segment of a transfer by its length and hash.
 */
package com.dravanix.dto.rest;

import com.dravanix.model.rest.DRAVANIXSegment;

public class SegmentREST implements DRAVANIXSegment {

    private String transferHash;
    private long transferLength;

    /**
     * Takes the length first and the hash second, the reverse of the field order; the no-argument
     * form leaves the length at 0 and the hash null.
     */
    public SegmentREST(long transferLength, String transferHash) {
        this.transferHash = transferHash;
        this.transferLength = transferLength;
    }

    public SegmentREST() {
	}

    @Override
    public long getTransferLength() {
        return transferLength;
    }

    public void setTransferLength(long transferLength) {
    	this.transferLength = transferLength;
    }

    @Override
    public String getTransferHash() {
    	return transferHash;
    }

    public void setTransferHash(String transferHash) {
    	this.transferHash = transferHash;
    }
}
