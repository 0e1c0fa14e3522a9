/*
 * Turns text with "##"-delimited segments into clickable, underlined links on a TextView,
 * assigning the listeners to the marked segments in order.
 */
package com.dravanix.client.android.deliveries.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

public class LinkTextUtil {

    private static final String LINK_SEPERATOR = "##";

    private LinkTextUtil() {
    }

    public static void setLinkToTextView(Context context, final TextView textView, String text,
                                         View.OnClickListener... listener) {
        // The markers are stripped for display, while splitting on them keeps the segment
        // boundaries; the odd-indexed pieces are the link texts. E.g. "Read ##terms## and
        // ##privacy##" splits into "Read ", "terms", " and " and "privacy", and the spans cover
        // 5–10 and 15–22 of "Read terms and privacy".
        SpannableString spannableString = new SpannableString(text.replaceAll(LINK_SEPERATOR, ""));

        String[] texts = text.split(LINK_SEPERATOR);

        int pos = 0;
        for (int i = 0, listenerId = 0; i < texts.length; i++) {
            // Link segments beyond the number of listeners stay plain text; pos still advances
            // over every piece, so later offsets stay correct.
            if (i % 2 == 1 && listenerId < listener.length) {
                // The anonymous span captures a final copy of the index because the loop counter
                // keeps changing.
                final int listenerID = listenerId;
                listenerId++;

                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        // The TextView, not the clicked widget, is passed to the listener.
                        listener[listenerID].onClick(textView);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(true);
                        // Links keep the view's current text color instead of a separate link
                        // color.
                        ds.setColor(textView.getCurrentTextColor());
                    }
                };

                spannableString.setSpan(clickableSpan, pos, pos + texts[i].length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            }
            pos += texts[i].length();

        }

        textView.setText(spannableString);
        // Without LinkMovementMethod, taps would not reach the ClickableSpans.
        textView.setMovementMethod(LinkMovementMethod.getInstance());

    }
}
