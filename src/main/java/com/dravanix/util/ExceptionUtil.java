package com.dravanix.util;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Utility methods to deal with java exceptions.
 */
public class ExceptionUtil {
    private ExceptionUtil() {
    }

    /**
     * Returns the stacktrace of an exception in a single String.
     *
     * @param exception the exception
     *
     * @return the stacktrace
     */
    public static String stackTraceToString( final Throwable exception ) {
        String result = null;

        // A null exception returns null rather than an empty string.
        if(null != exception) {
            StringWriter stringWriter = new StringWriter();
            exception.printStackTrace(new PrintWriter(stringWriter));
            result = stringWriter.toString();
        }

        return result;
    }

    /**
     * Replaces the stacktrace with the specified log id for the exception and its causes.
     *
     * @param e	    the exception
     * @param logId	the id to replace the stacktrace
     */
    public static void replaceStacktrace( Exception e, String logId ) {
        // The top trace becomes a single element: the notice is the class name, the method name is
        // empty, the log id is the file name, and the line is 0.
        e.setStackTrace(new StackTraceElement[]{new StackTraceElement("NOTE: The server side stacktrace has been removed for security reasons. " +
                                                                      "\nUse the following log id to refer to server side logs for detailed information about the error",
            "",
            logId,
            0)});
        Throwable cause = e.getCause();
        // Only the getCause chain is cleared; suppressed exceptions keep their traces.
        while (cause != null) {
            cause.setStackTrace(new StackTraceElement[0]);
            cause = cause.getCause();
        }
    }
}
