/*
 * TextView that recolors its compound drawables: the main color when the view is enabled and dark
 * gray when it is disabled. The tint is applied each time the drawables are set and each time the
 * drawable state changes, and a flag turns the recoloring off.
 */
package com.dravanix.client.android.deliveries.ui.view.tinting;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dravanix.client.android.deliveries.R;

public class TintedTextView extends TextView {

    /**
     * Read only in applyTint, so a change shows on the next setCompoundDrawables call or the next
     * state change.
     */
    private boolean tintingEnabled = true;

    public TintedTextView(Context context) {
        super(context);
    }

    public TintedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TintedTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setTintingEnabled(boolean enabled) {
        tintingEnabled = enabled;
    }

    @Override
    public void setCompoundDrawables(Drawable left, Drawable top,
                                     Drawable right, Drawable bottom) {
        super.setCompoundDrawables(left, top, right, bottom);
        applyTint();
    }

    @Override
    protected void drawableStateChanged() {
        // isEnabled already reflects the new state here, so the color is chosen before the
        // superclass propagates the state.
        applyTint();
        super.drawableStateChanged();
    }

    private void applyTint() {
        if (tintingEnabled) {
            Drawable[] drawables = getCompoundDrawables();

            Resources resources = getResources();

            int color = 0;
            // getCompoundDrawables returns the left, top, right and bottom slots; null slots are
            // skipped, and each present drawable gets the same SRC_IN filter.
            for (Drawable drawable : drawables) {
                if (drawable != null) {
                    if (isEnabled()) {
                        color = resources.getColor(R.color.main_color);
                        drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                    } else {
                        color = resources.getColor(R.color.dark_gray);
                        drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                    }
                }

            }
        }
    }

}
