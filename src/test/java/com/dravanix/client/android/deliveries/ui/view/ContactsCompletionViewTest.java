/*
 * Tests the recipients field inflated from the new-message layout, without an activity, by
 * appending characters to its text and reading back its tokens and text. A token listener logs
 * every add, remove and change into one string, so tests can compare the exact order of events.
 * Typed addresses become Contact tokens whose name and printed form are the address itself.
 */
package com.dravanix.client.android.deliveries.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;

import com.dravanix.client.android.deliveries.AppLauncher;
import com.dravanix.client.android.deliveries.HostApp;
import com.dravanix.client.android.deliveries.R;
import com.dravanix.client.android.sdk.model.Contact;
import com.tokenautocomplete.TokenCompleteTextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The new-message screen's recipients field, from the app's layout; a contact prints as its e-mail. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class ContactsCompletionViewTest {

    /**
     * Log format: " +x" for an added token, " -x" for a removed one, " ~" for a change.
     */
    private final StringBuilder events = new StringBuilder();
    private ContactsCompletionView recipients;

    @Before
    public void inflate() {
        // Inflated with no parent, so the field lives on its own.
        recipients = LayoutInflater.from(AppLauncher.app()).inflate(R.layout.fragment_create_message, null)
                .findViewById(R.id.create_message_recipients);
        recipients.setTokenListener(new TokenCompleteTextView.TokenListener<Contact>() {
            public void onTokenAdded(Contact token) {
                events.append(" +").append(token);
            }

            public void onTokenRemoved(Contact token) {
                events.append(" -").append(token);
            }

            public void onTokenChanged() {
                events.append(" ~");
            }
        });
    }

    /**
     * Appends one character at a time, so the field sees each split character as if it were typed.
     */
    private void type(String text) {
        for (char c : text.toCharArray()) {
            recipients.getText().append(c);
        }
    }

    @Test
    public void typedAddressesBecomeContactsAtEachSplitChar() {
        type("a@b.example");
        // No split character has arrived yet, so the address is still plain text.
        assertFalse(recipients.onlyContainsTokenizedInput());

        type(", c@d.example,");
        assertEquals("[a@b.example, c@d.example]", recipients.getObjects().toString());
        assertEquals("c@d.example", recipients.getObjects().get(1).getName());
        // Each added token is followed by a change event.
        assertEquals(" +a@b.example ~ +c@d.example ~", events.toString());
        assertTrue(recipients.onlyContainsTokenizedInput());
    }

    @Test
    public void aDuplicateIsKeptAndRemoveObjectTakesTheGivenToken() {
        // A space splits too, and duplicates are kept by default.
        type("a@b.example c@d.example a@b.example ");
        assertEquals("[a@b.example, c@d.example, a@b.example]", recipients.getObjects().toString());

        events.setLength(0);
        // Removing the third token by reference leaves the first, identical one in place.
        recipients.removeObject(recipients.getObjects().get(2));
        assertEquals("a@b.example, c@d.example, ", recipients.getText().toString());
        assertEquals(" -a@b.example ~", events.toString());

        // With duplicates turned off, typing an address that is already present adds nothing.
        recipients.allowDuplicates(false);
        type("c@d.example ");
        assertEquals("a@b.example, c@d.example, ", recipients.getText().toString());
    }
}
