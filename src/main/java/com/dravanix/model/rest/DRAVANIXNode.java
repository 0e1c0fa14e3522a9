package com.dravanix.model.rest;

/**
 * Shared base of DRAVANIXFile and DRAVANIXFolder, adding a name to the uuid.
 */
public interface DRAVANIXNode extends DRAVANIXObject {
    String getName();
}
