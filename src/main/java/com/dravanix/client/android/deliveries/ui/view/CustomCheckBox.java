package com.dravanix.client.android.deliveries.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * Used to get a space between the icon and the text by adding a left
 * padding of ten density-independent pixels.
 */
public class CustomCheckBox extends CheckBox {

    public CustomCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setPadding();
    }

    public CustomCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPadding();
    }

    public CustomCheckBox(Context context) {
        super(context);
        setPadding();
    }

    private void setPadding() {
        // Adds 10dp on top of any existing left padding, rounded to the nearest pixel: density 2.0
        // gives 20.5, so 20px; density 1.5 gives 15.5, so 15px. Each call adds again.
        final float scale = getResources().getDisplayMetrics().density;
        // Convert 10dp to pixels and add it to the left padding.
        setPadding(getPaddingLeft() + (int) (10 * scale + 0.5f),
                getPaddingTop(), getPaddingRight(), getPaddingBottom());
    }
}
