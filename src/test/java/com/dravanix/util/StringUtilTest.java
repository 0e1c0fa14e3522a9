/*
 * Checks the typed Base64 round trip on non-ASCII text, that untyped text passes through decoding
 * unchanged, that null and whitespace-only strings count as empty, and that a prefix is removed
 * only at the start.
 */
package com.dravanix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StringUtilTest {

    @Test
    public void typedBase64RoundTripsAndLeavesPlainValuesAlone() {
        String encoded = StringUtil.encodeToTypedBase64("Grüße 秘密");
        assertTrue(encoded.startsWith(StringUtil.PREFIX_BASE64_TYPED));
        assertEquals("Grüße 秘密", StringUtil.decodeFromTypedBase64(encoded));
        assertEquals("plain", StringUtil.decodeFromTypedBase64("plain"));
    }

    @Test
    public void blankCountsAsEmptyAndOnlyALeadingPrefixIsRemoved() {
        assertTrue(StringUtil.isEmpty(" \t"));
        assertTrue(StringUtil.isEmpty(null));
        assertFalse(StringUtil.isEmpty(" x "));
        assertEquals("rest", StringUtil.removePrefix("{v}", "{v}rest"));
        // A prefix that appears later in the string is kept.
        assertEquals("x{v}rest", StringUtil.removePrefix("{v}", "x{v}rest"));
    }
}
