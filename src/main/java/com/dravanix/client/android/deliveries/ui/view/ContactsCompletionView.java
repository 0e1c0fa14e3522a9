/*
 * Recipient entry field built on TokenCompleteTextView: typed text is split into Contact tokens at
 * commas or spaces, and each token is drawn as an inflated recipient item.
 * onlyContainsTokenizedInput checks whether anything besides separators remains after the last
 * token.
 */
package com.dravanix.client.android.deliveries.ui.view;

import android.content.Context;
import android.graphics.Paint;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravanix.client.android.deliveries.R;
import com.dravanix.client.android.sdk.model.Contact;
import com.dravanix.util.StringUtil;
import com.tokenautocomplete.TokenCompleteTextView;
import com.tokenautocomplete.ViewSpan;

public class ContactsCompletionView extends TokenCompleteTextView<Contact> {

    private static final char[] SPLIT_CHARS = new char[]{',', ' '};

    public ContactsCompletionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Duplicates are allowed, so the same contact can appear as several tokens, and best-guess
        // matching against suggestions is turned off.
        allowDuplicates(true);
        setSplitChar(SPLIT_CHARS);
        performBestGuess(false);
    }

    @Override
    protected Contact defaultObject(String completionText) {
        // Free text becomes a contact with null as the second argument and the text without spaces
        // as the third, e.g. "+49 171 5" yields "+491715".
        return new Contact(completionText, null,
                completionText.replace(" ", ""));
    }

    @Override
    protected View getViewForObject(Contact recipient) {

        LayoutInflater l = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = l.inflate(R.layout.list_item_recipient, (ViewGroup) getParent(), false);
        TextView recipentNameTextView = (TextView) view.findViewById(R.id.item_recipient_name);
        recipentNameTextView.setText(recipient.getName());
        // Not-registered contacts are struck through and get a separate color; every other state
        // gets the normal token color.
        if (recipient.getState() == Contact.RegisterState.NOT_REGISTERED) {
            int textColor = getResources().getColor(R.color.create_message_token_text_not_registrated);
            recipentNameTextView.setPaintFlags(recipentNameTextView.getPaintFlags()
                    | Paint.STRIKE_THRU_TEXT_FLAG);
            recipentNameTextView.setTextColor(textColor);
        } else {
            int textColor = getResources().getColor(R.color.create_message_token_text);
            recipentNameTextView.setTextColor(textColor);
        }
        return view;
    }

    /**
     * @return True if everything after the last token contains only ',' or ' '
     */
    public boolean onlyContainsTokenizedInput() {
        Editable text = getText();

        // Find where the last span ends
        int end = 0;
        // The end of the furthest-reaching ViewSpan marks where tokens stop; with no spans, end
        // stays 0 and the whole text is checked.
        ViewSpan[] viewSpans = text.getSpans(0, length(), ViewSpan.class);
        for (ViewSpan viewSpan : viewSpans) {
            int x = text.getSpanEnd(viewSpan);
            if (x > end) {
                end = x;
            }
        }

        String lastPart = text.subSequence(end, text.length()).toString();
        // The lazy pattern drops each comma-delimited run, e.g. ",a b," becomes empty; then the
        // remaining commas and spaces are removed, so "x, " leaves "x" and the method returns
        // false.
        lastPart = lastPart.replaceAll(",.*?,", ""); // Remove all tokens
        lastPart = lastPart.replaceAll(",| ", ""); // Remove all separators

        return StringUtil.isEmpty(lastPart);
    }
}
