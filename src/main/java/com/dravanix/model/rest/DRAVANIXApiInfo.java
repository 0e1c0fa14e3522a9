/*
 * Server API info with levels, build, version and features; the constants are feature names to
 * match against getFeatures entries.
 */
package com.dravanix.model.rest;

import java.util.List;

public interface DRAVANIXApiInfo {
    String FEATURE_SECUPASS = "SECUPASS";

    String FEATURE_SECURE_MAIL = "SECURE_MAIL";
    String FEATURE_DATAROOMS = "DATAROOMS";

    List<String> getApiLevels();

    String getBuildNumber();

    List<String> getFeatures();

    String getVersion();
}
