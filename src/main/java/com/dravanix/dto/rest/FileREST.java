/*
 * Describes a file node for REST replies, adding to NodeREST the number of segments the file is
 * split into and its transfer length.
 */
package com.dravanix.dto.rest;

import com.dravanix.model.IAccessible;
import com.dravanix.model.rest.DRAVANIXFile;

public class FileREST extends NodeREST implements DRAVANIXFile, IAccessible {

	private static final long serialVersionUID = 4306034553316055565L;

    /**
     * Both values stay 0 until set, so a file that was never given them reports no segments and a
     * zero length.
     */
    private int totalSegments;
    private long transferLength;

    @Override
    public long getTransferLength() {
        return transferLength;
    }

    public void setTransferLength(long transferLength) {
    	this.transferLength = transferLength;
    }

    @Override
    public int getTotalSegments() {
    	return totalSegments;
    }

    public void setTotalSegments(int totalSegments) {
    	this.totalSegments = totalSegments;
    }
}
