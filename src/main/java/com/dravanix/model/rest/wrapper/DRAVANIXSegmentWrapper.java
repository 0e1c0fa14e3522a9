/*
 * Exposes a response's segment, typed as a REST DTO, with the inherited error accessor.
 */
package com.dravanix.model.rest.wrapper;

import com.dravanix.dto.rest.SegmentREST;

public interface DRAVANIXSegmentWrapper extends DRAVANIXErrorWrapper {

	SegmentREST getSegment();

}
