package com.dravanix.model.rest;

import com.dravanix.dto.rest.PlanREST;

import java.io.Serializable;

import org.codehaus.jackson.map.annotate.JsonDeserialize;

/**
 * Declares its own getUuid rather than extending DRAVANIXObject.
 */
@JsonDeserialize(as = PlanREST.class)
public interface DRAVANIXPlan extends Serializable {
    String getUuid();

    String getResellerUuid();

    String getName();

    boolean isDefaultPlan();
}
