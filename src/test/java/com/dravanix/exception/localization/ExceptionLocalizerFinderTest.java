/*
 * Checks how ExceptionLocalizerFinder builds a title and a description for an exception from a
 * ResourceBundle. The keys are "EX_" plus the exception's runtime class name, with the status
 * appended for HttpStatusException, then "_TITLE" or "_DESCRIPTION". Placeholders such as #{url}
 * are filled from the exception. Missing keys fall back to the exception's own texts, and with no
 * localizers configured the finder throws IllegalStateException.
 */
package com.dravanix.exception.localization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dravanix.exception.HttpStatusException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.ListResourceBundle;
import java.util.ResourceBundle;

import org.junit.Test;

public class ExceptionLocalizerFinderTest {

    /**
     * The key prefix for a 404 from HttpStatusException itself; the bundle appends "_TITLE" and
     * "_DESCRIPTION" to it.
     */
    private static final String HTTP = "EX_com.dravanix.exception.HttpStatusException_404";

    public static class Messages extends ListResourceBundle {
        @Override
        protected Object[][] getContents() {
            return new Object[][] {
                { HTTP + "_TITLE", "Not found (#{httpStatusCode})" },
                { HTTP + "_DESCRIPTION", "Nothing at #{url}" },
                { "EX_java.io.IOException_TITLE", "Connection problem" },
            };
        }
    }

    /**
     * Same status as the bundled key, but its runtime class name differs, so none of the bundle's
     * keys match it.
     */
    public static class NotFoundException extends HttpStatusException {
        public NotFoundException() {
            // The first argument becomes the fallback description and the last the fallback title,
            // as the second test shows with "sub" and "Not Found".
            super("sub", "https://host.example/y", 404, "Not Found");
        }
    }

    private final ResourceBundle bundle = new Messages();

    private final ExceptionLocalizerFinder finder = new ExceptionLocalizerFinder();

    @Test
    public void httpStatusExceptionGetsTheTextsForItsStatusFromTheBundle() {
        HttpStatusException e = new HttpStatusException("raw", "https://host.example/x", 404, "Not Found");
        ILocalizedException localized = finder.localizeException(e, bundle);
        assertEquals("Not found (404)", localized.getTitle());
        assertEquals("Nothing at https://host.example/x", localized.getDescription());
        assertSame(e, localized.getException());
        assertTrue(localized.getStackTraceAsString().startsWith(HttpStatusException.class.getName()));
    }

    @Test
    public void missingBundleKeysFallBackToTheExceptionsOwnTexts() {
        // Status 500 has no keys, so the title falls back to the reason phrase and the description
        // to the message.
        ILocalizedException otherStatus = finder.localizeException(new HttpStatusException("raw", "u", 500, "Server Error"), bundle);
        assertEquals("Server Error", otherStatus.getTitle());
        assertEquals("raw", otherStatus.getDescription());

        // keys name the runtime class, so a subclass has none here
        ILocalizedException subclass = finder.localizeException(new NotFoundException(), bundle);
        assertEquals("Not Found", subclass.getTitle());
        assertEquals("sub", subclass.getDescription());

        ILocalizedException io = finder.localizeException(new IOException("disk full"), bundle);
        // IOException has a bundled title but no description, so each text is looked up on its own
        // and only the missing one falls back.
        assertEquals("Connection problem", io.getTitle());
        assertEquals("disk full", io.getDescription());

        ILocalizedException unknown = finder.localizeException(new IllegalStateException("bad state"), bundle);
        // With no keys at all, the title is the simple class name and the description is the
        // message.
        assertEquals("IllegalStateException", unknown.getTitle());
        assertEquals("bad state", unknown.getDescription());

        // An empty localizer list leaves nothing to handle the exception.
        finder.setLocalizers(new ArrayList<IExceptionLocalizer>());
        try {
            finder.localizeException(new IOException(), bundle);
            fail("localized without a localizer");
        } catch (IllegalStateException expected) {
        }
    }
}
