/*
 * Serializable wrapper carrying a single salt string.
 */
package com.dravanix.model.rest;

import java.io.Serializable;

public interface DRAVANIXSalt extends Serializable {
    String getSalt();
}
