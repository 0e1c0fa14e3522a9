/*
 * Checks that #{...} placeholders are filled from a map or from system properties, that
 * placeholders without a value stay as they are, and that a read-only property can be cleared.
 */
package com.dravanix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dravanix.DRAVANIXSystem;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class PlaceholderUtilTest {

    @Test
    public void knownPlaceholdersAreReplacedLiterallyAndUnknownOnesStay() {
        Map<String, Object> values = new HashMap<String, Object>();
        // "$" and backslash are special in regex replacement strings; the expected output keeps
        // them literally.
        values.put("name", "A$1\\");
        values.put("count", 3);
        assertEquals("Hi A$1\\, 3 of #{total}", PlaceholderUtil.replace("Hi #{name}, #{count} of #{total}", values));
        // With a null map nothing is replaced.
        assertEquals("Hi #{name}", PlaceholderUtil.replace("Hi #{name}", (Map<?, ?>) null));
    }

    @Test
    public void systemPlaceholdersTakeReadOnlyPropertiesUntilTheyAreCleared() {
        DRAVANIXSystem.addReadonlyProperty("placeholder.test", "read-only");
        assertEquals("value read-only", PlaceholderUtil.replaceBySystemProperties("value #{placeholder.test}"));
        // Clearing must remove even a property added as read-only.
        DRAVANIXSystem.clearProperty("placeholder.test");
        assertNull(DRAVANIXSystem.getProperty("placeholder.test"));
    }
}
