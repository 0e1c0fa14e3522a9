/*
 * Serializable base for REST objects, supplying only the uuid getter.
 */
package com.dravanix.model.rest;

import java.io.Serializable;

public interface DRAVANIXObject extends Serializable {
    String getUuid();
}
