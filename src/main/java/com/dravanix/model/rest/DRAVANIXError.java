/*
 * REST error payload with cause, message, error text, request URI and a string metadata map.
 */
package com.dravanix.model.rest;

import java.util.Map;

public interface DRAVANIXError extends DRAVANIXObject {
    String getCause();

    String getMessage();

    String getError();

    String getRequestUri();

    Map<String, String> getMetadata();
}
