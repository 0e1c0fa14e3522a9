// Stand-in for TokenAutoComplete's TokenCompleteTextView (com.splitwise:tokenautocomplete), written
// for this project from its callers; the served library lacks addObject(T, boolean),
// refreshTokens() and TokenListener.onTokenChanged(). Text typed or picked in the field becomes
// tokens: spans drawn with the view from getViewForObject.
package com.tokenautocomplete;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.MultiAutoCompleteTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public abstract class TokenCompleteTextView<T> extends MultiAutoCompleteTextView {

    public interface TokenListener<T> {
        void onTokenAdded(T token);

        void onTokenRemoved(T token);

        /**
         * Called after each onTokenAdded and onTokenRemoved.
         */
        void onTokenChanged();
    }

    private static final String STATE_SUPER = "super";
    private static final String STATE_OBJECTS = "objects";
    private static final String STATE_RANGES = "ranges";
    /**
     * Text of a token: the object's toString() and this separator, all covered by its span.
     */
    private static final String TOKEN_SEPARATOR = ", ";

    private char[] splitChars = {','};
    private boolean allowDuplicates = true;
    private boolean performBestGuess = true;
    private TokenListener<T> listener;
    /**
     * The object picked in the drop-down, handed from convertSelectionToString to replaceText.
     */
    private Object selectedObject;
    /**
     * Set while this class changes the text itself, so the watcher leaves those changes alone.
     */
    private boolean internalChange = false;

    private final TextWatcher watcher = new TextWatcher() {
        private TokenSpan[] touchedSpans;
        private boolean splitCharTyped;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if (!internalChange && count > 0 && s instanceof Spanned) {
                touchedSpans = ((Spanned) s).getSpans(start, start + count, TokenSpan.class);
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (!internalChange) {
                for (int i = start; i < start + count; i++) {
                    splitCharTyped |= isSplitChar(s.charAt(i));
                }
            }
        }

        @Override
        public void afterTextChanged(Editable text) {
            if (internalChange) {
                return;
            }
            TokenSpan[] removed = touchedSpans;
            boolean tokenize = splitCharTyped;
            touchedSpans = null;
            splitCharTyped = false;
            // A token whose text was partly deleted or overwritten goes as a whole.
            if (removed != null) {
                for (TokenSpan span : removed) {
                    removeSpan(text, span);
                }
            }
            if (tokenize) {
                tokenize(false);
            }
        }
    };

    public TokenCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTokenizer(new SplitCharTokenizer());
        addTextChangedListener(watcher);
    }

    /**
     * @return the object for text that was not picked from the suggestions
     */
    protected abstract T defaultObject(String completionText);

    protected abstract View getViewForObject(T object);

    public void setTokenListener(TokenListener<T> listener) {
        this.listener = listener;
    }

    public void allowDuplicates(boolean allow) {
        this.allowDuplicates = allow;
    }

    public void setSplitChar(char[] splitChars) {
        this.splitChars = splitChars.clone();
    }

    /**
     * @param guess true to turn typed text into the first suggestion, if there is one, instead
     *              of defaultObject
     */
    public void performBestGuess(boolean guess) {
        this.performBestGuess = guess;
    }

    /**
     * @return the tokens' objects in the order they appear in the text
     */
    public List<T> getObjects() {
        List<T> objects = new ArrayList<>();
        for (TokenSpan span : sortedSpans()) {
            objects.add(span.token);
        }
        return objects;
    }

    /**
     * Adds a token after the existing ones.
     *
     * @param notify whether the TokenListener hears of it
     */
    public void addObject(T object, boolean notify) {
        int end = 0;
        for (TokenSpan span : sortedSpans()) {
            end = getText().getSpanEnd(span);
        }
        insertToken(object, end, end, notify);
    }

    /**
     * Removes the token holding this very object (the last one, if it is held twice) and its text.
     */
    public void removeObject(T object) {
        TokenSpan found = null;
        for (TokenSpan span : sortedSpans()) {
            if (span.token == object) {
                found = span;
            }
        }
        if (found != null) {
            removeSpan(getText(), found);
        }
    }

    /**
     * Redraws every token from its object, e.g. after the objects changed.
     */
    public void refreshTokens() {
        Editable text = getText();
        for (TokenSpan span : sortedSpans()) {
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            text.removeSpan(span);
            text.setSpan(new TokenSpan(span.token), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * A highlighted suggestion is taken first; then all text left outside tokens becomes tokens.
     */
    @Override
    public void performCompletion() {
        if (isPopupShowing() && getListSelection() >= 0) {
            super.performCompletion();
        }
        tokenize(true);
        dismissDropDown();
    }

    @Override
    protected CharSequence convertSelectionToString(Object selectedItem) {
        selectedObject = selectedItem;
        return super.convertSelectionToString(selectedItem);
    }

    /**
     * Called when a suggestion is picked: the typed text becomes a token of the picked object.
     */
    @Override
    @SuppressWarnings("unchecked")
    protected void replaceText(CharSequence text) {
        clearComposingText();
        int end = getSelectionEnd();
        int start = new SplitCharTokenizer().findTokenStart(getText(), end);
        T object = selectedObject != null ? (T) selectedObject : defaultObject(text.toString());
        selectedObject = null;
        insertToken(object, start, end, true);
    }

    /**
     * Keeps the cursor out of a token's text.
     */
    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        Editable text = getText();
        if (text != null && selStart == selEnd) {
            for (TokenSpan span : text.getSpans(selStart, selEnd, TokenSpan.class)) {
                int end = text.getSpanEnd(span);
                if (text.getSpanStart(span) < selStart && selStart < end) {
                    setSelection(end);
                    return;
                }
            }
        }
        super.onSelectionChanged(selStart, selEnd);
    }

    /**
     * The text is saved by the super class, the spans are not; they are saved with their objects,
     * which must be Serializable.
     */
    @Override
    public Parcelable onSaveInstanceState() {
        Bundle state = new Bundle();
        state.putParcelable(STATE_SUPER, super.onSaveInstanceState());
        List<TokenSpan> spans = sortedSpans();
        ArrayList<Object> objects = new ArrayList<>();
        int[] ranges = new int[spans.size() * 2];
        for (int i = 0; i < spans.size(); i++) {
            objects.add(spans.get(i).token);
            ranges[2 * i] = getText().getSpanStart(spans.get(i));
            ranges[2 * i + 1] = getText().getSpanEnd(spans.get(i));
        }
        state.putSerializable(STATE_OBJECTS, objects);
        state.putIntArray(STATE_RANGES, ranges);
        return state;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof Bundle)) {
            super.onRestoreInstanceState(state);
            return;
        }
        Bundle bundle = (Bundle) state;
        bundle.setClassLoader(getClass().getClassLoader());
        internalChange = true;
        super.onRestoreInstanceState(bundle.getParcelable(STATE_SUPER));
        internalChange = false;
        List<Object> objects = (List<Object>) bundle.getSerializable(STATE_OBJECTS);
        int[] ranges = bundle.getIntArray(STATE_RANGES);
        Editable text = getText();
        // Spans kept in an unparcelled state belong to the old view; they are replaced.
        for (TokenSpan span : text.getSpans(0, text.length(), TokenSpan.class)) {
            text.removeSpan(span);
        }
        for (int i = 0; i < objects.size(); i++) {
            if (ranges[2 * i + 1] <= text.length()) {
                text.setSpan(new TokenSpan((T) objects.get(i)), ranges[2 * i], ranges[2 * i + 1], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    private boolean isSplitChar(char c) {
        for (char splitChar : splitChars) {
            if (c == splitChar) {
                return true;
            }
        }
        return false;
    }

    private List<TokenSpan> sortedSpans() {
        final Editable text = getText();
        TokenSpan[] spans = text.getSpans(0, text.length(), TokenSpan.class);
        Arrays.sort(spans, new Comparator<TokenSpan>() {
            @Override
            public int compare(TokenSpan a, TokenSpan b) {
                return text.getSpanStart(a) - text.getSpanStart(b);
            }
        });
        return Arrays.asList(spans);
    }

    /**
     * Turns each stretch of text outside the tokens that ends in a split char into a token; with
     * force, the text after the last split char too. Blank stretches are left as they are.
     */
    private void tokenize(boolean force) {
        Editable text = getText();
        int start = 0;
        for (int i = 0; i <= text.length(); i++) {
            if (i < text.length()) {
                TokenSpan[] spans = text.getSpans(i, i + 1, TokenSpan.class);
                if (spans.length > 0) {
                    i = text.getSpanEnd(spans[0]) - 1;
                    start = i + 1;
                    continue;
                }
            }
            boolean atSplitChar = i < text.length() && isSplitChar(text.charAt(i));
            if (!atSplitChar && !(force && i == text.length())) {
                continue;
            }
            // Separators left before the text are taken into the token's range.
            int from = start;
            while (from < i && (isSplitChar(text.charAt(from)) || text.charAt(from) == ' ')) {
                from++;
            }
            String typed = text.subSequence(from, i).toString().trim();
            if (typed.isEmpty()) {
                continue;
            }
            int length = text.length();
            insertToken(objectForTypedText(typed), start, atSplitChar ? i + 1 : i, true);
            // Continues after the token, or where the refused text was.
            i = i + (text.length() - length) - (atSplitChar ? 0 : 1);
            start = i + 1;
        }
    }

    @SuppressWarnings("unchecked")
    private T objectForTypedText(String typed) {
        ListAdapter adapter = getAdapter();
        if (performBestGuess && isPopupShowing() && adapter != null && adapter.getCount() > 0) {
            return (T) adapter.getItem(0);
        }
        return defaultObject(typed);
    }

    /**
     * Replaces the text from start to end with a token of the object. A duplicate, when those are
     * not allowed, is refused and the text removed.
     */
    private void insertToken(T object, int start, int end, boolean notify) {
        Editable text = getText();
        internalChange = true;
        if (!allowDuplicates && getObjects().contains(object)) {
            text.delete(start, end);
            internalChange = false;
            return;
        }
        String tokenText = object + TOKEN_SEPARATOR;
        text.replace(start, end, tokenText);
        text.setSpan(new TokenSpan(object), start, start + tokenText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        internalChange = false;
        if (notify && listener != null) {
            listener.onTokenAdded(object);
            listener.onTokenChanged();
        }
    }

    /**
     * Removes the span and what is left of its text, and tells the listener.
     */
    private void removeSpan(Editable text, TokenSpan span) {
        int start = text.getSpanStart(span);
        if (start >= 0) {
            internalChange = true;
            int end = text.getSpanEnd(span);
            text.removeSpan(span);
            text.delete(start, end);
            internalChange = false;
        }
        if (listener != null) {
            listener.onTokenRemoved(span.token);
            listener.onTokenChanged();
        }
    }

    private class TokenSpan extends ViewSpan {
        private final T token;

        TokenSpan(T token) {
            super(getViewForObject(token), getWidth() - getPaddingLeft() - getPaddingRight());
            this.token = token;
        }
    }

    /**
     * A token being typed starts after the last split char or token before the cursor and ends at
     * the next split char.
     */
    private class SplitCharTokenizer implements Tokenizer {
        @Override
        public int findTokenStart(CharSequence text, int cursor) {
            int start = cursor;
            while (start > 0 && !isSplitChar(text.charAt(start - 1))) {
                start--;
            }
            if (text instanceof Spanned) {
                for (TokenSpan span : ((Spanned) text).getSpans(start, cursor, TokenSpan.class)) {
                    start = Math.max(start, Math.min(cursor, ((Spanned) text).getSpanEnd(span)));
                }
            }
            while (start < cursor && text.charAt(start) == ' ') {
                start++;
            }
            return start;
        }

        @Override
        public int findTokenEnd(CharSequence text, int cursor) {
            int end = cursor;
            while (end < text.length() && !isSplitChar(text.charAt(end))) {
                end++;
            }
            return end;
        }

        @Override
        public CharSequence terminateToken(CharSequence text) {
            return text;
        }
    }
}
