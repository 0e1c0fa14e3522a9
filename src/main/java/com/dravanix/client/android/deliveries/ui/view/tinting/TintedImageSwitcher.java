/*
 * ImageSwitcher whose factory produces TintedImageViews and which hands a tint on/off flag to the
 * next view before an image is set on it. setImageResource(int, boolean) stores the flag and then
 * calls the inherited setImageResource, which fetches the next view through getNextView, where the
 * flag is copied onto that view.
 */
package com.dravanix.client.android.deliveries.ui.view.tinting;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

public class TintedImageSwitcher extends ImageSwitcher {

    /**
     * Holds the last requested flag; it stays true until the two-argument setImageResource changes
     * it, and it also applies to later one-argument calls.
     */
    private boolean tintEnabled = true;

    public TintedImageSwitcher(Context context) {
        super(context);
        setupFactory(context);
    }

    public TintedImageSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupFactory(context);
    }

    private void setupFactory(final Context context) {
        setFactory(new ViewSwitcher.ViewFactory() {
            public View makeView() {
                TintedImageView tintedImageView = new TintedImageView(context);
                tintedImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                tintedImageView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT,
                        LayoutParams.FILL_PARENT));
                return tintedImageView;
            }
        });
    }

    public void setImageResource(int resId, boolean tintEnabled) {
        this.tintEnabled = tintEnabled;
        setImageResource(resId);
    }

    @Override
    public View getNextView() {
        Class<TintedImageView> tintedImageViewClass = TintedImageView.class;
        View image = super.getNextView();
        // Only TintedImageView children receive the flag; other views are returned unchanged.
        if (tintedImageViewClass.isAssignableFrom(image.getClass())) {
            TintedImageView tintedImageView = (TintedImageView) image;
            // This happens before the switcher sets the resource on the view, so the view's
            // applyTint already sees the new flag.
            tintedImageView.setTintEnabled(tintEnabled);
        }

        return image;
    }
}
