// Stand-in for TokenAutoComplete's ViewSpan (com.splitwise:tokenautocomplete), written for this
// project from its callers: a span that draws a view in place of its text.
package com.tokenautocomplete;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;
import android.view.View;

public class ViewSpan extends ReplacementSpan {

    protected final View view;
    private final int maxWidth;

    /**
     * @param maxWidth the widest the view may be drawn, or 0 for no limit
     */
    public ViewSpan(View view, int maxWidth) {
        this.view = view;
        this.maxWidth = maxWidth;
    }

    private void prepareView() {
        int widthSpec = maxWidth > 0
                ? View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.AT_MOST)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        prepareView();
        if (fm != null) {
            // Makes the line tall enough for the view, growing it evenly above and below.
            int missing = view.getMeasuredHeight() - (fm.descent - fm.ascent);
            if (missing > 0) {
                int above = missing / 2;
                fm.ascent -= above;
                fm.top -= above;
                fm.descent += missing - above;
                fm.bottom += missing - above;
            }
        }
        return view.getMeasuredWidth();
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        canvas.save();
        canvas.translate(x, bottom - view.getHeight());
        view.draw(canvas);
        canvas.restore();
    }
}
