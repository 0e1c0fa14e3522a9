/*
 * Enumerates REST API versions by integer value, with NO being 0. It maps integers or their
 * decimal strings back to constants through a map filled once in the static block.
 */
package com.dravanix.client.rest.call;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum RestApiVersion {

    NO(0), V1(1), V2(2);

    private static Map<String, RestApiVersion> values = new HashMap<String, RestApiVersion>();

    static {
        for (RestApiVersion value : EnumSet.allOf(RestApiVersion.class)) {
            values.put("" + value.getValue(), value);
        }
    }

    private final int value;

    RestApiVersion(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static RestApiVersion forValue(int value) {
        // Zero or a negative number gives NO; a positive number with no constant, such as 3, gives
        // null.
        return value > 0 ? values.get("" + value) : NO;
    }

    public static RestApiVersion forValue(String value) {
        // Null gives NO, "2" gives V2, and an unknown string such as "3" or " 2" gives null.
        return value != null ? values.get(value) : NO;
    }

    @Override
    public String toString() {
        // Returns the number rather than the name, for example "2" for V2.
        return Integer.toString(value);
    }
}
