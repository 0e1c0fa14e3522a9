package com.dravanix.client.android.deliveries.utils;

import android.support.v4.app.FragmentManager;

import java.io.PrintWriter;
import java.io.StringWriter;

public class DebugUtils {

    private DebugUtils() {
    }

    /**
     * Dumps the whole {@link FragmentManager#dump(String, java.io.FileDescriptor,
     * PrintWriter, String[])} output into a {@link String}
     *
     * @return {@link FragmentManager#dump(String, java.io.FileDescriptor, PrintWriter, String[])} as
     * String
     */
    public static String dumpFragmentManagerInfo(FragmentManager fragmentManager) {
        StringWriter writer = new StringWriter();
        PrintWriter stringPrintWriter = new PrintWriter(writer);
        // No file descriptor or arguments are given, so the dump goes only to the PrintWriter; a
        // StringWriter needs no closing.
        fragmentManager.dump("", null, stringPrintWriter, null);
        return writer.toString();
    }
}
