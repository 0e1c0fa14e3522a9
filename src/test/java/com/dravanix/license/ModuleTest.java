/*
 * Checks that Module.getAllModuleNames gives the 11 names, each starting with PREFIX plus a dot,
 * including every customizable module, and that clearing the returned set does not change later
 * results.
 */
package com.dravanix.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Set;

import org.junit.Test;

public class ModuleTest {

    @Test
    public void catalogueHoldsEveryModuleConstantAndCannotBeChangedByCallers() {
        Set<String> names = Module.getAllModuleNames();
        assertEquals(11, names.size());
        assertTrue(names.containsAll(Arrays.asList(Module.CUSTOMIZABLE_MODULES)));
        assertTrue(names.contains(Module.MODULE_POLICY_MANAGEMENT));
        assertFalse(names.contains(Module.PREFIX));
        for (String name : names) {
            assertTrue(name, name.startsWith(Module.PREFIX + "."));
        }

        // clear() must succeed and the next call must still return 11 names, so each call hands
        // out a modifiable set of its own.
        names.clear();
        assertEquals(11, Module.getAllModuleNames().size());
    }
}
