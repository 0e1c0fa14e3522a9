package com.dravanix.model.rest;

import com.dravanix.dto.rest.ServerInformationREST;

import org.codehaus.jackson.map.annotate.JsonDeserialize;

/**
 * Returns arrays, whereas DRAVANIXApiInfo returns the same data as lists.
 */
@JsonDeserialize(as = ServerInformationREST.class)
public interface DRAVANIXServerInformation {
    String getBuildNumber();

    String[] getApiLevels();

    String getVersion();

    String[] getFeatures();
}
