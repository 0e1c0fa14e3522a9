/*
 * ImageView that recolors its drawable with a single color filter: the main color while the view
 * is enabled and dark gray while it is disabled. The tint is reapplied whenever an image resource
 * is set and whenever the drawable state changes, and a flag can switch it off.
 */
package com.dravanix.client.android.deliveries.ui.view.tinting;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dravanix.client.android.deliveries.R;

public class TintedImageView extends ImageView {

    /**
     * Read only inside applyTint, so a change takes effect on the next image set or the next state
     * change.
     */
    private boolean tintEnabled = true;

    public TintedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TintedImageView(Context context) {
        this(context, null, 0);
    }

    public TintedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setTintEnabled(boolean enabled) {
        this.tintEnabled = enabled;
    }

    public boolean isTintEnabled() {
        return this.tintEnabled;
    }

    private void applyTint() {
        Drawable imageDrawable = getDrawable();
        // Nothing happens without a drawable or with tinting off. SRC_IN keeps the drawable's
        // alpha shape and replaces its colors with the chosen color.
        if (imageDrawable != null && tintEnabled) {
            Resources resources = getResources();

            int color;
            if (isEnabled()) {
                color = resources.getColor(R.color.main_color);
                imageDrawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            } else {
                color = resources.getColor(R.color.dark_gray);
                imageDrawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            }
        }
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        applyTint();
    }

    @Override
    protected void drawableStateChanged() {
        // Runs after the superclass updates the drawable state, so enabling or disabling the view
        // swaps the tint color.
        super.drawableStateChanged();
        applyTint();
    }
}
