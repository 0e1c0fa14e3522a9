/*
 * Turns a possibly null Boolean into a primitive, treating null as false.
 */
package com.dravanix.client.android.deliveries.ui.utils;

public class ValueParser {

    private ValueParser() {
    }

    public static boolean getBooleanValue(Boolean value) {
        return value == null ? false : value.booleanValue();
    }
}
