package com.dravanix.client.android.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import java.net.MalformedURLException;
import java.net.URL;

public class AndroidUtils {

    /**
     * Passed as the drawable resource to setErrorOnTextInput for an error without an icon.
     */
    private static final int NO_ICON = -1;

    private AndroidUtils() {
    }

    /**
     * Trailing slashes are dropped, because REST paths are appended to the base URL as they are;
     * e.g. "https://host/app/" gives "https://host/app".
     *
     * @throws IllegalArgumentException if the string is not a valid URL
     */
    public static URL createBaseUrl(String url) {
        String baseUrl = url.trim();
        while (baseUrl.endsWith("/")) {
            baseUrl = baseUrl.substring(0, baseUrl.length() - 1);
        }
        try {
            return new URL(baseUrl);
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("Invalid base URL: " + url, e);
        }
    }

    /**
     * Hides the soft keyboard of the view that has the focus, if there is one.
     */
    public static void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View focusedView = activity.getCurrentFocus();
        if (focusedView != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
        }
    }

    /**
     * Needs the ACCESS_NETWORK_STATE permission.
     */
    public static boolean isConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Shows the error text on the field, with the drawable as its icon, or the default icon when
     * drawableRes is -1.
     */
    public static void setErrorOnTextInput(Context context, TextView textView, int stringRes, int drawableRes) {
        String error = context.getString(stringRes);
        if (drawableRes == NO_ICON) {
            textView.setError(error);
        } else {
            Drawable icon = ContextCompat.getDrawable(context, drawableRes);
            icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
            textView.setError(error, icon);
        }
    }

    /**
     * Clears the field's error as soon as its text changes.
     */
    public static void setErrorTextWatcherOnTextView(final TextView textView) {
        textView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (textView.getError() != null) {
                    textView.setError(null);
                }
            }
        });
    }
}
